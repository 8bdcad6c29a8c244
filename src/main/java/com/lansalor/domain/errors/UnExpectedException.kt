/*
 * Fallback wrapper for throwables that fit no other domain exception.
 */
package com.lansalor.domain.errors

class UnExpectedException(cause: Throwable? = null) : BaseException(cause)
