/*
 * Contract for sending log messages and caught exceptions to a reporting backend.
 */
package com.lansalor.domain

interface ExceptionReporter {
    fun logMessage(message: String)
    fun logException(e: Exception)
}
