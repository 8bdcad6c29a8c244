package com.lansalor.helpcenter

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.helpcenter.ui.HelpCenterActivity
import com.lansalor.helpcenter.ui.UiType
import com.lansalor.helpcenter.ui.viewer.WebActivity
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.dashboard.support.provideHelpCenterConfiguration
import com.lansalor.safe.start.Host
import com.lansalor.webextension.ExtensionWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubhost.ShadowLoadingWebView
import stubserver.AccountApi
import stubserver.HelpCenterApi
import stubserver.NetDiagApi
import java.io.File

/** The help center as the app opens it: the profile's support entry, the app's configuration and trust checker. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HelpCenterActivityTest.PageScripts::class])
class HelpCenterActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val host by lazy { Host() }

    @After
    fun endProcess() = AppProcess.end()

    @Test
    fun theSupportEntryOpensTheHelpCenterWhoseLinksOpenButNotPlainHttpOnes() {
        mainScreen()
        host.await("the profile icon") { host.top.findViewById<android.view.View>(com.lansalor.safe.R.id.profile_icon) != null }
        host.view<android.view.View>(com.lansalor.safe.R.id.profile_icon).performClick()
        host.await("the profile") { host.top.findViewById<android.view.View>(com.lansalor.safe.R.id.user_profile_support) != null }
        host.view<android.view.View>(com.lansalor.safe.R.id.user_profile_support).performClick()
        val webView = helpCenterPage()

        // the host finished the page (helpCenterPage awaits the ready event the app dispatches then), and the app injected its bridge
        val page = provideHelpCenterConfiguration(app.resources).webPageUrl
        val loads = (shadowOf(webView) as PageScripts).loads
        val bridgeScript = Base64.encodeToString(app.assets.open("js_bridge.js").readBytes(), Base64.NO_WRAP)
        assertEquals(page, loads[0])
        assertTrue(loads[1].startsWith("javascript:") && "atob('$bridgeScript')" in loads[1])
        val token = JsonParser.parseString(bridgeCall(webView, "getAllProperties", "{}")).asJsonObject.getAsJsonObject("value").get("token").asString
        assertTrue(HelpCenterApi.fingerprintOf(token) != null)

        val article = "${page}articles/1"
        bridgeCall(webView, "openKBArticle", """{"url":"${article.replace("https:", "http:")}"}""")
        assertNull(shadowOf(app).nextStartedActivity)
        bridgeCall(webView, "openKBArticle", """{"url":"$article"}""")
        host.await("the article") { host.top is WebActivity }
        assertEquals(article, shadowOf(host.top.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // the app's own configuration has no network-diagnosis key: its scan ends at once
        host.top.finish()
        host.await("the help center") { host.top is HelpCenterActivity }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        bridgeCall(webView, "startNetworkScan", """{"dataString":"{\"xcloudID\":\"x-1\"}"}""")
        assertTrue(PageScripts.events.any { "onNetworkScanCompleted" in it && app.getString(R.string.hp_network_scan_invalid_api_key) in it })
    }

    @Test
    fun aStoppedScanReportsItsStopToThePage() {
        mainScreen()
        NetDiagApi.reset()
        NetDiagApi.acceptKey("netdiag-key")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val withKey = object : HelpCenterConfiguration by provideHelpCenterConfiguration(app.resources) {
            override val garnoLixApiKey = "netdiag-key"
            override val isGarnoLixEnabled = true
        }
        HelpCenterLauncher.launchHelpCenter(host.top, withKey, AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
            "Help center error", UiType.UX4, clientName = "arlo-safe")
        val webView = helpCenterPage()
        val window = host.top.window

        bridgeCall(webView, "startNetworkScan", """{"dataString":"{\"xcloudID\":\"x-1\"}"}""")
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        PageScripts.events.clear()
        bridgeCall(webView, "stopNetworkScan", "{}")

        assertTrue(PageScripts.events.any { "'onNetworkScanStopped'" in it })
        assertFalse(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun turningTheScreenWhileAPhotoUploadsLeavesNoProgressDialog() {
        val uploading = photoUploading()
        uploading.recreate()
        host.await("the upload's answer") { PageScripts.events.any { "'onCaptureAndSharePhotoCompleted'" in it } }

        assertTrue(host.top !== uploading)
        assertEquals(emptyList<DialogFragment>(), shownDialogs(host.top as HelpCenterActivity))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoUploadThatAnswersWhileTheUserIsAwayEndsItsProgressDialog() {
        val uploading = photoUploading()
        host.leave()
        host.await("the upload's answer") { PageScripts.events.any { "'onCaptureAndSharePhotoCompleted'" in it } }
        host.comeBack()

        assertEquals(emptyList<DialogFragment>(), shownDialogs(uploading))
    }

    @Test
    fun aTokenTheAccountServiceDoesNotKnowShowsTheErrorAndCloses() {
        mainScreen()
        HelpCenterLauncher.launchHelpCenter(host.top, provideHelpCenterConfiguration(app.resources), "signed-out-token",
            AppArchitecture.getUserId(), "Help center error", UiType.UX4, clientName = "arlo-safe")
        host.await("the help center to close") { host.top is MainActivity && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Help center error", ShadowToast.getTextOfLatestToast())
    }

    /** The stand-in's demo account logs in from the launcher. */
    private fun mainScreen() {
        PageScripts.events.clear()
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }
    }

    /** The user takes a photo in the help center, which shows its progress dialog; returns once its upload has started. */
    private fun photoUploading(): HelpCenterActivity {
        mainScreen()
        NetDiagApi.reset()
        NetDiagApi.acceptKey("netdiag-key")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the phone's camera app
        val camera = ComponentName("camera", "camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val withKey = object : HelpCenterConfiguration by provideHelpCenterConfiguration(app.resources) {
            override val garnoLixApiKey = "netdiag-key"
            override val isGarnoLixEnabled = true
        }
        HelpCenterLauncher.launchHelpCenter(host.top, withKey, AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
            "Help center error", UiType.UX4, clientName = "arlo-safe")
        val webView = helpCenterPage()
        val uploading = host.top as HelpCenterActivity

        // the user takes a photo: the camera app writes it where the app asked, and the progress dialog shows
        bridgeCall(webView, "captureAndSharePhoto", """{"dataString":"{\"xcloudID\":\"x-1\"}"}""")
        val capture = shadowOf(uploading).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        val photo = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        shadowOf(uploading).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownDialogs(uploading).isNotEmpty())

        // the preview takes the decoded photo as its upload starts; the upload's answer is not in yet when the screen turns
        val preview = uploading.findViewById<ImageView>(R.id.previewGarnolixPhoto)
        val taken = preview.drawable
        val end = System.currentTimeMillis() + 20_000
        while (preview.drawable === taken) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the decoded photo" }
            if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(20) else shadowOf(Looper.getMainLooper()).runOneTask()
        }
        return uploading
    }

    private fun shownDialogs(activity: HelpCenterActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

    private fun helpCenterPage(): ExtensionWebView {
        host.await("the help center page") {
            host.top is HelpCenterActivity && PageScripts.events.any { "'onWebviewReady'" in it }
        }
        return host.top.findViewById(R.id.webView)
    }

    /** Posts a call the way js_bridge.js does and returns the result the page gets back. */
    private fun bridgeCall(webView: ExtensionWebView, action: String, message: String): String {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJsBridge") as ExtensionWebView.WebViewJsInterface
        bridge.postMessage("""{"action":"$action","message":$message,"transactionId":"$action"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val callback = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(callback, callback.startsWith("ArloExtension.onCallback(\"$action\", "))
        return callback.substringAfter(", ").removeSuffix(");")
    }

    /** What the app runs in the page: the events it dispatches to it, in order; and the URLs the web view loads. */
    @Implements(WebView::class)
    class PageScripts : ShadowLoadingWebView() {
        companion object {
            val events = mutableListOf<String>()
        }
        val loads = mutableListOf<String>()

        @Implementation
        override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
            loads += url
            super.loadUrl(url, additionalHttpHeaders)
        }

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            if ("dispatchEvent" in script) events += script
            super.evaluateJavascript(script, callback)
        }
    }
}
