/*
 * Wraps the repository's failure so callers catch one domain type.
 */
package com.lansalor.helpcenter.domain

class IsNewContentAvailableObtainException(cause: Exception) : Exception(cause)
