package com.garnolix.androidsdk

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.lansalor.safe.AppProcess
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import org.json.JSONArray
import org.json.JSONObject
import stubserver.NetDiagApi
import stubserver.RealtimeServer
import stubserver.StubServer
import testsupport.Await
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GarnoLixApiTest {
    companion object {
        /**
         * The servers start once for the class; each test ends with AppProcess.end().
         */
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<String>()

    private val handler = object : GarnoLixAnalysisHandler.NoOpAnalysisHandler() {
        override fun onAnalysisStarted() { events += "started" }
        // Recorded only once, so the expected list does not depend on how many progress steps a
        // scan reports.
        override fun onAnalysisProgress(progress: Float, step: Int) { if ("progress" !in events) events += "progress" }
        override fun onAnalysisComplete(success: Boolean) { events += "complete $success" }
        override fun onDataPersisted() { events += "persisted" }
        override fun onErrorNoWifi() { events += "no wifi" }
        override fun onErrorInvalidApiKey() { events += "invalid key" }
        override fun onMissingLocationPermission() = true
        override fun onLocationServicesDisabled() = true
    }

    @After
    fun end() = AppProcess.end()

    @Before
    fun setUp() {
        NetDiagApi.reset()
        NetDiagApi.acceptKey("netdiag-key")
        // Emptied so that getInstance in this test does not return an instance left by an earlier
        // test.
        GarnoLixApi.contextMap.clear()
    }

    /**
     * Gives a scan everything it reads about the network: wifi on the active network, SSID and
     * address, a gateway, and location permission.
     */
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

    /** The SDK's timers run on the main looper: its clock moves on while the test waits. */
    private fun waitFor(what: String, condition: () -> Boolean) = Await.until(what, 60_000, Duration.ofMillis(50)) { condition() }

    /**
     * Nothing listened on this port a moment ago; the socket is closed before the port is handed
     * on.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Test
    fun networkScanReportsToItsHandlerAndPersistsItsResults() {
        val port = StubServer.PORT
        // Short delays and timeouts keep the scan quick; ARP and the speed test are off, and every
        // target is loopback, so each probe reaches the stub server.
        NetDiagApi.config = NetDiagApi.defaultConfig()
            .put("wifiScanDelayMs", 100).put("wifiTimeoutMs", 1000)
            .put("pingHosts", JSONArray().put("127.0.0.1")).put("pingPacketCount", 2).put("pingIntervalMs", 50).put("pingTimeoutSec", 1)
            .put("arp", false).put("hnapPort", port)
            .put("subnetScan", JSONObject().put("urlPrefix", "http://").put("urlSuffix", ":$port/lan-device/")
                .put("matchPattern", "Stub Router").put("identifier", "stub-router").put("timeoutMs", 1000)
                .put("targets", JSONArray().put("127.0.0.1").put("127.0.0.3")))
            .put("connectivityCheckUrls", JSONArray().put("http://127.0.0.1:$port/lan-device/"))
            .put("tcpPorts", JSONArray().put(freePort())).put("udpPorts", JSONArray().put(freePort()))
            .put("udpSessionDelaysSec", JSONArray().put(1))
            .put("speedTest", false)
        joinWifi()
        val api = GarnoLixApi.getInstance(context, "netdiag-key")
        api.setUsername("xcloud-1")
        api.runAnalysis(handler)
        waitFor("persisted") { "persisted" in events }

        // The order matters: results are persisted only after completion is reported.
        assertEquals(listOf("started", "progress", "complete true", "persisted"), events)
        val analysis = NetDiagApi.lastAnalysis()
        assertEquals(api.userId, analysis.clientId)
        val names = analysis.results.map { it.getString("name") }
        assertEquals("complete", names.last())
        val data = { name: String -> analysis.results(name).map { it.getJSONObject("data") } }
        // WifiInfo returns the SSID in double quotes.
        assertEquals("\"stub-net\"", data("wifi-information-result").single().getJSONObject("connected-result").getString("ssid"))
        assertEquals("127.0.0.1", data("local-device-ping-blaster-result").single().getString("local-device-ping-blaster-target"))
        // Only the first of the two subnet targets is expected to be identified.
        assertEquals(listOf("127.0.0.1" to "stub-router"), data("tcp-device-identification-result").map {
            it.getString("tcp-device-identification-result-host") to it.getString("tcp-device-identification-result-identifier") })
        assertTrue(data("hnap-results").single().getJSONArray("hnap-results").toString().contains("\"value\":\"SR-1\""))
        assertTrue(data("connectivity-check-result").single().getJSONArray("connectivity-check-result-list").getJSONObject(0).getBoolean("success"))
        assertTrue(data("tcp-port-check-result").single().getBoolean("tcp-port-check-result-can-communicate"))
        assertTrue(data("udp-port-check-result").single().getBoolean("udp-port-check-result-can-communicate"))
        assertTrue(data("udp-session-timeout-result").single().getBoolean("udp-session-timeout-can-communicate"))
        assertTrue(RealtimeServer.start().received().any { it.startsWith("[\"identify\",\"${analysis.id}\"") })
        assertTrue(api.selfHelpUrl!!.endsWith("analysisId=${analysis.id}"))
        // The username arrives in a separate request that can come after persisting, so the test
        // waits for it rather than asserting at once.
        waitFor("username") { NetDiagApi.clients[api.userId]?.properties?.get("username") == "xcloud-1" }
    }

    @Test
    fun healthCheckResultsWaitForTheBackendAndAreSentOnRetry() {
        joinWifi()
        val api = GarnoLixApi.getInstance(context, "netdiag-key")
        api.setAdditionalHealthCheckConfig(JSONObject().put("arp", false).put("routerCheck", false).put("wifiTimeoutMs", 500).toString())
        val outcomes = mutableListOf<Int?>()
        val outcome = object : GarnoLixCallback<Int>() {
            override fun onResponse(response: Int?) { outcomes += response }
        }
        // With the backend down, the health check finishes with results held back and reports that
        // a retry is needed.
        NetDiagApi.available = false
        api.startHealthCheck(outcome, object : GarnoLixCallback<Float>() {
            override fun onResponse(response: Float?) = Unit
        })
        waitFor("health check") { outcomes.isNotEmpty() }
        assertEquals(listOf<Int?>(GarnoLixApi.HEALTH_CHECK_ERROR_NO_INTERNET_RETRY_REQUIRED), outcomes)

        NetDiagApi.available = true
        api.retryHealthCheckSubmission(outcome)
        waitFor("submission") { outcomes.size > 1 }
        assertEquals(GarnoLixApi.HEALTH_CHECK_SUCCESS, outcomes.last())
        val analysis = NetDiagApi.lastAnalysis()
        assertTrue(analysis.request.getBoolean("isHealthCheck"))
        assertEquals(1, analysis.results("wifi-information-result").size)
    }

    @Test
    fun photoReachesTheBackend() {
        val api = GarnoLixApi.getInstance(context, "netdiag-key")
        val sent = mutableListOf<Boolean?>()
        // it.toByte() wraps past 127, so the photo holds every byte value several times.
        val photo = ByteArray(3000) { it.toByte() }
        api.trackPhoto(photo, object : GarnoLixCallback<Boolean>() {
            override fun onResponse(response: Boolean?) { sent += response }
        })
        waitFor("upload") { sent.isNotEmpty() }
        assertEquals(listOf(true), sent)
        assertTrue(photo.contentEquals(NetDiagApi.clients[api.userId]!!.photos.single()))
    }

    @Test
    fun scanWithoutWifiOrWithoutKeyFailsAtOnce() {
        // Without joinWifi there is no wifi. Both failures are reported before runAnalysis
        // returns, so no waitFor is needed.
        GarnoLixApi.getInstance(context, "netdiag-key").runAnalysis(handler)
        GarnoLixApi.getInstance(context, "").runAnalysis(handler)
        assertEquals(listOf("no wifi", "invalid key"), events)
    }
}
