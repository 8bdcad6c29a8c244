package com.lansalor.logger

import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.CrashlyticsLogger
import com.lansalor.logger.common.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ArloLogTest {
    private val lines = mutableListOf<String>()

    @After
    fun clear() = ArloLog.removeLoggers()

    @Test
    fun dispatchesEachEventToPlainAndCrashlyticsLoggers() {
        ArloLog.addLogger(object : Logger {
            override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) {
                lines += "plain $level $tag $message ${context.transactionId}"
            }
        })
        ArloLog.addLogger(object : CrashlyticsLogger {
            override fun log(level: Int, message: String?, throwable: Throwable?, tag: String, force: Boolean) {
                lines += "crashlytics $level $tag $message $force"
            }
            override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) =
                error("a crashlytics logger takes the forced form")
        })
        ArloLog.e("Tag", "boom", forceLogToCrashlytics = true, arloContext = ArloContext("tx1"))
        assertEquals(listOf("plain 1 Tag boom tx1", "crashlytics 1 Tag boom true"), lines.sorted().reversed())
    }

    @Test
    fun loggingBeforeInitialisationAndRemovingAnUnknownLoggerFail() {
        assertThrows(IllegalArgumentException::class.java) { ArloLog.i("Tag", "too early") }
        assertThrows(IllegalArgumentException::class.java) {
            ArloLog.removeLogger(object : Logger {
                override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) {}
            })
        }
        assertThrows(IllegalArgumentException::class.java) { ArloContext.validateIntegrity(ArloContext("")) }
    }
}
