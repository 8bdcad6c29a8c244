package com.garnolix.androidsdk

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import stubserver.NetDiagApi
import stubserver.StubServer
import java.net.InetAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GarnoLixApiTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<String>()

    private val handler = object : GarnoLixAnalysisHandler.NoOpAnalysisHandler() {
        override fun onAnalysisStarted() { events += "started" }
        override fun onAnalysisProgress(progress: Float, step: Int) { if ("progress" !in events) events += "progress" }
        override fun onAnalysisComplete(success: Boolean) { events += "complete $success" }
        override fun onDataPersisted() { events += "persisted" }
        override fun onErrorNoWifi() { events += "no wifi" }
        override fun onErrorInvalidApiKey() { events += "invalid key" }
        override fun onMissingLocationPermission() = true
        override fun onLocationServicesDisabled() = true
    }

    @Before
    fun setUp() {
        StubServer.start()
        NetDiagApi.reset()
        System.setProperty("garnolix.api.url", "http://127.0.0.1:${StubServer.PORT}${NetDiagApi.API}")
        GarnoLixApi.contextMap.clear()
    }

    private fun joinWifi() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress())
        shadowOf(info).setSSID("stub-net")
        shadowOf(wifi).setConnectionInfo(info)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { gateway = 0x0100007f })
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; events $events" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun networkScanReportsToItsHandlerAndPersistsItsResults() {
        joinWifi()
        val api = GarnoLixApi.getInstance(context, "netdiag-key")
        api.setUsername("xcloud-1")
        api.runAnalysis(handler)
        waitFor("persisted") { "persisted" in events }

        assertEquals(listOf("started", "progress", "complete true", "persisted"), events)
        val analysis = NetDiagApi.lastAnalysis()
        assertEquals(api.userId, analysis.clientId)
        assertEquals(listOf("complete"), analysis.results.map { it.getString("name") }.takeLast(1))
        assertTrue(api.selfHelpUrl!!.endsWith("analysisId=${analysis.id}"))
        waitFor("username") { NetDiagApi.clients[api.userId]?.properties?.get("username") == "xcloud-1" }
    }

    @Test
    fun scanWithoutWifiOrWithoutKeyFailsAtOnce() {
        GarnoLixApi.getInstance(context, "netdiag-key").runAnalysis(handler)
        GarnoLixApi.getInstance(context, "").runAnalysis(handler)
        assertEquals(listOf("no wifi", "invalid key"), events)
    }
}
