/*
 * Common contract that every logger implements: a level, a context, a tag and an optional message
 * and throwable.
 */
package com.lansalor.logger.common

interface Logger {
    fun log(
        level: Int,
        context: ArloContext,
        tag: String,
        message: String?,
        throwable: Throwable?
    )
}
