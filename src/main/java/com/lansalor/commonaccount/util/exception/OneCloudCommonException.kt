/*
 * Plain message exception that await wraps in a failed Result for callback errors and null
 * responses.
 */
package com.lansalor.commonaccount.util.exception

class OneCloudCommonException(message: String): Exception(message)
