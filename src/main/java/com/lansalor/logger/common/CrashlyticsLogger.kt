/*
 * Adds a log overload that takes no context but takes a force flag.
 */
package com.lansalor.logger.common

interface CrashlyticsLogger : Logger {
    fun log(
        level: Int,
        message: String?,
        throwable: Throwable?,
        tag: String,
        force: Boolean
    )
}
