/*
 * Builds the logger list: a level-filtered SystemLogger, then a FileLogger that is given that same
 * system logger and the cache directory.
 */
package com.lansalor.logger.loggers

import com.lansalor.logger.common.Logger
import com.lansalor.logger.loggers.file.FileLogger
import com.lansalor.logger.loggers.system.SystemLogger
import java.io.File

class LoggersFactory(
    private val defaultLogLevel: Int,
    private val cacheDir: File
) {

    fun create(): List<Logger> {
        val systemLogger = SystemLogger(defaultLogLevel)
        // The FileLogger receives the same SystemLogger instance that is returned first in the
        // list.
        val fileLogger = FileLogger(systemLogger, cacheDir)

        return listOf(
            systemLogger,
            fileLogger
        )
    }
}
