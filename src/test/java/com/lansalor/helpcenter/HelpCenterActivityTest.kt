package com.lansalor.helpcenter

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.helpcenter.ui.HelpCenterActivity
import com.lansalor.helpcenter.ui.UiType
import com.lansalor.helpcenter.ui.viewer.WebActivity
import com.lansalor.webextension.ExtensionWebView
import com.lansalor.webextension.domain.JsBridgeCommonActionsExecutor
import com.lansalor.webextension.domain.UrlTrustChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.HelpCenterApi
import stubserver.StubServer
import testsupport.Await

@RunWith(RobolectricTestRunner::class)
class HelpCenterActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /** The navigator launches from the activity that holds the navigation graph. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val pageUrl = "http://127.0.0.1:${StubServer.PORT}${HelpCenterApi.PAGE_PATH}"

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun launchGetsTokenFromServerAndLoadsPageWithBridge() {
        HelpCenterLauncher.launchHelpCenter(
            host, Configuration(), "access-token", "user-1", "Help center error", UiType.UX4,
            clientName = "arlo-safe"
        )
        val webView = startHelpCenter()

        awaitLoadedUrl(webView)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        // Every loaded page gets the bridge script from the assets.
        shadowOf(webView).webViewClient.onPageFinished(webView, pageUrl)
        val script = shadowOf(webView).lastLoadedUrl
        val encoded = script.substringAfter("window.atob('").substringBefore("')")
        assertTrue(String(Base64.decode(encoded, Base64.DEFAULT)).contains("window.ArloExtension"))

        val properties = JsonParser.parseString(bridgeCall(webView, "getAllProperties", "{}")).asJsonObject
            .getAsJsonObject("value")
        val token = properties.get("token").asString
        assertNotNull(HelpCenterApi.fingerprintOf(token))
        assertEquals(properties.get("fingerprintId").asString, HelpCenterApi.fingerprintOf(token))
        assertEquals("arlo-safe", properties.get("client").asString)
        assertEquals(4, properties.get("uiType").asInt)
    }

    @Test
    fun supportCaseOpensItsRequestPage() {
        HelpCenterLauncher.launchHelpCenterForSupportCase(
            host, Configuration(), "access-token", "user-1", "Help center error", "case-7", UiType.UX4, "arlo-safe"
        )
        val webView = startHelpCenter()

        awaitLoadedUrl(webView)
        assertEquals("${pageUrl}request-detail?deepLink=true&caseId=case-7", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun openKbArticleFromPageOpensWebActivity() {
        HelpCenterLauncher.launchHelpCenter(
            host, Configuration(), "access-token", "user-1", "Help center error", UiType.UX4, clientName = "arlo-safe"
        )
        val webView = startHelpCenter()
        awaitLoadedUrl(webView)

        val article = "${pageUrl}articles/1"
        bridgeCall(webView, "openKBArticle", """{"url":"$article"}""")

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val articleView = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            .findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals(article, shadowOf(articleView).lastLoadedUrl)
        assertEquals("en", shadowOf(articleView).lastAdditionalHttpHeaders["Accept-Language"])
    }

    @Test
    fun bridgeRefusesUnknownActionsMissingArgumentsAndUntrustedUrls() {
        HelpCenterLauncher.launchHelpCenter(
            host, Configuration(), "access-token", "user-1", "Help center error", UiType.UX4, clientName = "arlo-safe"
        )
        val webView = startHelpCenter()
        awaitLoadedUrl(webView)

        assertEquals("Unsupported action.", errorOf(bridgeCall(webView, "openNothing", "{}")))
        assertTrue(errorOf(bridgeCall(webView, "openKBArticle", "{}")).startsWith("Found a method"))
        assertEquals("success", result(bridgeCall(webView, "openKBArticle", """{"url":"https://elsewhere.example/"}""")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun refusedTokenShowsErrorAndCloses() {
        HelpCenterLauncher.launchHelpCenter(
            host, Configuration(), "", "user-1", "Help center error", UiType.UX4, clientName = "arlo-safe"
        )
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(HelpCenterActivity::class.java, intent).setup().get()

        Await.until("the activity to finish") { activity.isFinishing }
        assertEquals("Help center error", ShadowToast.getTextOfLatestToast())
    }

    private fun startHelpCenter(): ExtensionWebView {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HelpCenterActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(HelpCenterActivity::class.java, intent).setup().get()
            .findViewById(R.id.webView)!!
    }

    private fun awaitLoadedUrl(webView: ExtensionWebView) = Await.until("the page") { shadowOf(webView).lastLoadedUrl != null }

    /** Posts a call the way js_bridge.js does and returns the result the page gets back. */
    private fun bridgeCall(webView: ExtensionWebView, action: String, message: String): String {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJsBridge") as ExtensionWebView.WebViewJsInterface
        bridge.postMessage("""{"action":"$action","message":$message,"transactionId":"$action"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val callback = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(callback, callback.startsWith("ArloExtension.onCallback(\"$action\", "))
        return callback.substringAfter(", ").removeSuffix(");")
    }

    private fun result(reply: String) = JsonParser.parseString(reply).asJsonObject.get("result").asString
    private fun errorOf(reply: String) = JsonParser.parseString(reply).asJsonObject.get("error").asString

    /** What the app's dashboard hands the help center, pointed at the stand-in server. */
    private inner class Configuration : HelpCenterConfiguration {
        override val userAgent = "HelpCenterTest"
        override val apiKey = "help-center-api-key"
        override val baseUrl = "http://127.0.0.1:${StubServer.PORT}/"
        override val apiResourceId = "helpcenter"
        override val webPageUrl = pageUrl
        override val urlTrustChecker = object : UrlTrustChecker {
            override fun isUrlTrusted(url: String) = url.startsWith(pageUrl)
        }
        override val isProdBuild = false
        override val jsBridgeActionsExecutor = object : JsBridgeCommonActionsExecutor {
            override val userId = "user-1"
            override val environment = "test"
            override val isDebug = true
            override val locale = "en_US"
            override val timeZone: String? = null
            override val displayMode: String? = "light"
            override val appInfo: String? = null
            override val deviceInfo: String? = null
            override fun addLogEntry(message: Any?) {}
            override fun setUserRequestId(requestId: String) {}
        }
        override val garnoLixApiKey = ""
        override val isGarnoLixEnabled = false
        override fun openAppMainScreen(activity: AppCompatActivity) {}
    }
}
