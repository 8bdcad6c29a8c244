/*
 * Exception with no message that carries the response object the interceptor refused.
 */
package com.lansalor.commonaccount.util.exception

class OneCloudResponseErrorException constructor(val response: Any): Exception()
