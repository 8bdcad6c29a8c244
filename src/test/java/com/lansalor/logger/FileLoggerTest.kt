package com.lansalor.logger

import androidx.test.core.app.ApplicationProvider
import com.lansalor.logger.utils.getLogDir
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.Await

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

        val text = { dir.listFiles()?.singleOrNull()?.readText().orEmpty() }
        Await.until("the log file") { "bad state" in text() }
        assertTrue(text(), Regex("D/Tag: first\n.*E/Tag: boom\njava.lang.IllegalStateException: bad state").containsMatchIn(text()))
    }
}
