/*
 * One log entry: a preformatted time string, level, tag, message and optional throwable.
 */
package com.lansalor.logger.loggers.file

data class LogData(
    val time: String,
    val level: Int,
    val tag: String,
    val message: String?,
    val throwable: Throwable? = null
)
