package com.lansalor.logger

import androidx.test.core.app.ApplicationProvider
import com.lansalor.logger.utils.getLogDir
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileLoggerTest {
    @After
    fun clear() = ArloLog.removeLoggers()

    @Test
    fun baseLoggersWriteEachEventWithItsStackTraceToTheLogFile() {
        val dir = getLogDir(ApplicationProvider.getApplicationContext())
        ArloLog.initializeBaseLoggers(ArloLog.ERROR_LEVEL, dir)
        ArloLog.d("Tag", "first")
        ArloLog.e("Tag", "boom", IllegalStateException("bad state"))

        var text = ""
        for (i in 1..50) {
            text = dir.listFiles()?.singleOrNull()?.readText().orEmpty()
            if ("bad state" in text) break
            Thread.sleep(100)
        }
        assertTrue(text, Regex("D/Tag: first\n.*E/Tag: boom\njava.lang.IllegalStateException: bad state").containsMatchIn(text))
    }
}
