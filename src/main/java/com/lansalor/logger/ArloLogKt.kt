/*
 * Adds to ArloLog the loggers that LoggersFactory builds from the given level and cache directory.
 */
@file:JvmName("ArloLogKt")

package com.lansalor.logger

import com.lansalor.logger.loggers.LoggersFactory
import java.io.File

fun ArloLog.initializeBaseLoggers(
    logLevel: Int,
    cacheDir: File
) {
    ArloLog.addLoggers(
        LoggersFactory(logLevel, cacheDir).create()
    )
}
