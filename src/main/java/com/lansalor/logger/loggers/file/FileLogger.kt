package com.lansalor.logger.loggers.file

import com.lansalor.logger.ArloLog
import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.Logger
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Writes every event to a file in [logDir], named after the time the file was opened
 * (dd.MM.yyyy-HHmmss, the name LogCatUtils spares when it clears the folder). Writing runs on one
 * background thread, in the order the events came; the logger's own troubles go to [systemLogger].
 */
class FileLogger(
    private val systemLogger: Logger,
    private val logDir: File
) : Logger {

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "FileLogger").apply { isDaemon = true } }
    private var status = OpenResourceStatus.IDLE
    private var writer: PrintWriter? = null

    override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) {
        val data = LogData(format(TIME_FORMAT_PATTERN), level, tag, message, throwable)
        executor.execute { write(data) }
    }

    private fun write(data: LogData) {
        if (status == OpenResourceStatus.IDLE) open()
        val out = writer ?: return
        out.println("${data.time} ${LEVELS.getOrElse(data.level) { '?' }}/${data.tag}: ${data.message}")
        data.throwable?.printStackTrace(out)
        out.flush()
        if (out.checkError()) {
            status = OpenResourceStatus.OUT_OF_MEMORY
            writer = null
            out.close()
            report("Log file can't be written any more; file logging stops.")
        }
    }

    private fun open() {
        status = OpenResourceStatus.IN_PROGRESS
        if (logDir.mkdirs() || logDir.isDirectory) {
            if (logDir.usableSpace < MIN_FREE_SPACE) {
                status = OpenResourceStatus.OUT_OF_MEMORY
                report("Not enough space for the log file in $logDir.")
                return
            }
        }
        try {
            writer = PrintWriter(File(logDir, format(FILE_NAME_FORMAT_PATTERN)).bufferedWriter())
            status = OpenResourceStatus.COMPLETED
        } catch (e: IOException) {
            status = OpenResourceStatus.IDLE
            report("Can't open a log file in $logDir.", e)
        }
    }

    private fun report(message: String, throwable: Throwable? = null) =
        systemLogger.log(ArloLog.WARN_LEVEL, ArloContext(), TAG, message, throwable)

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).format(Date())

    private companion object {
        const val TAG = "FileLogger"
        const val FILE_NAME_FORMAT_PATTERN = "dd.MM.yyyy-HHmmss"
        const val TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
        const val MIN_FREE_SPACE = 1024L * 1024L
        // ArloLog's scale: 0 is the most severe, 5 the most verbose
        val LEVELS = listOf('A', 'E', 'W', 'I', 'D', 'V')
    }
}
