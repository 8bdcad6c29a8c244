package com.garnolix.speedtest

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.SpeedTestServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeedTestTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun downloadTestPingsTheServerAndMeasuresTheRateItLetThrough() {
        val server = SpeedTestServer.start()
        server.resetCounters()
        SpeedTestServer.downloadRate = 5_000_000 // 40 Mbit/s for all connections together
        val progress = CopyOnWriteArrayList<Float>()
        val download = CompletableFuture<Double>()
        val test = SpeedTest(context, listOf(server.host()), hashMapOf(server.host() to false))
        test.addOnProgressHandler(object : OnProgressHandler {
            override fun onProgress(state: SpeedTest.State, p: Float, ping: Double, down: Double, up: Double) {
                progress += p
            }

            override fun onProgress(state: SpeedTest.State, p: Float, speed: Double, type: SpeedTest.TestType) {
                progress += p
            }
        })
        test.addOnCompleteHandler(object : OnCompleteHandler {
            override fun onComplete(ping: Double, down: Double, up: Double) = Unit

            override fun onComplete(speed: Double, type: SpeedTest.TestType) {
                if (type == SpeedTest.TestType.TYPE_DOWNLOAD) download.complete(speed)
            }
        })

        test.start(false)
        val mbps = download.get(40, TimeUnit.SECONDS)

        assertEquals(server.host(), test.selectedServer)
        assertTrue(server.pings.get() >= 6)
        assertTrue(test.pingTime in 0.0..0.5)
        // what the server sent over the time the test measured, in Mbit/s: the result is that (a trimmed
        // mean of its samples, which leans high), and stays within the rate the stand-in let through
        val sent = server.downloaded.get() * 8 / 1000.0 / (test.downloadEndTime - test.downloadStartTime)
        assertEquals(1.0, mbps / sent, 0.4)
        assertTrue(mbps / 40.0 <= 1.4)
        assertTrue(progress.size > 10 && progress.zipWithNext().all { (a, b) -> b >= a } && progress.last() > 0.45f)
    }

    @Test
    fun aServerListThatCannotBeFetchedIsReportedAsAnError() {
        val failed = CompletableFuture<SpeedTest.State>()
        // no server list of its own, and the public one is out of reach (the test JVM sends https to the stand-ins)
        val test = SpeedTest(context)
        test.addOnProgressHandler(object : OnProgressHandler {
            override fun onProgress(state: SpeedTest.State, p: Float, ping: Double, down: Double, up: Double) {
                if (state == SpeedTest.State.ERROR) failed.complete(state)
            }

            override fun onProgress(state: SpeedTest.State, p: Float, speed: Double, type: SpeedTest.TestType) = Unit
        })

        test.start(false)

        assertEquals(SpeedTest.State.ERROR, failed.get(40, TimeUnit.SECONDS))
    }
}
