/*
 * Drives the help center web page: when web auth info succeeds it asks the view to load either the
 * main page or one case page, and it answers calls from the page's JS bridge. Each bridge function
 * is a small inner class that forwards to the matching HelpCenterUiActionsExecutor method, which
 * routes to the view or its router. Property getters give the page a deep link, client, UI type
 * and the GarnoLix switch. All view work goes through the nullable view, so calls made while no
 * view is attached do nothing.
 */
package com.lansalor.helpcenter.ui

import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.helpcenter.domain.actions.executors.HelpCenterUiActionsExecutor
import com.lansalor.helpcenter.utils.GarnoLixXcloudIdAdapter
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.webextension.ui.JsBridgeFunction
import com.lansalor.webextension.ui.JsBridgePropertyGetter
import com.lansalor.webextension.ui.WebExtensionPresenter

import org.json.JSONObject

/**
 * caseId, deviceId and modelId are optional; uiType defaults to UX3, and its value is what the
 * page receives.
 */
internal class HelpCenterPresenter(private val helpCenterWebConfiguration: HelpCenterConfiguration,
                          accessToken: String,
                          private val caseId: String? = null,
                          private val deviceId: String? = null,
                          private val modelId: String? = null,
                          val client: String,
                          private val uiType: UiType = UiType.UX3,
                          private val isNetworkScanDeepLink: Boolean = false,
                          private val garnoLixXcloudIdAdapter: GarnoLixXcloudIdAdapter
) : WebExtensionPresenter<HelpCenterView>(helpCenterWebConfiguration, accessToken), HelpCenterUiActionsExecutor {

    override val tokenName: String
        get() = "token"

    /**
     * A fresh list of bridge function objects is built on each read; the page-facing name is the
     * string passed to JsBridgeFunction, not the Kotlin class name.
     */
    override val jsBridgeMethods: List<JsBridgeFunction> get() {
        return listOf(
            OpenKbArticle(),
            OpenChat(),
            StartSipCall(),
            OpenAdaChat(),
            StartNetworkScan(),
            CaptureAndSharePhoto(),
            StopNetworkScan(),
            ReturnToDashboard(),
            StartSupportCall(),
            OpenDeepConverseChat()
        )
    }

    /**
     * Built on each read. A network scan deep link takes precedence over the device one; with
     * neither the flag nor a deviceId, no deepLink property is added at all.
     */
    override val jsBridgePropertyGetters: List<JsBridgePropertyGetter<*>> get() {
        val jsProperties: MutableList<JsBridgePropertyGetter<*>> = ArrayList()
        if (isNetworkScanDeepLink) {
            jsProperties.add(JsBridgePropertyGetter("deepLink") { networkScanDeepLink })
        } else if (null != deviceId) {
            jsProperties.add(JsBridgePropertyGetter("deepLink") { deviceHelpCenterDeepLink })
        }
        jsProperties.add(JsBridgePropertyGetter("client") { client })
        jsProperties.add(JsBridgePropertyGetter("uiType") { uiType.value })
        jsProperties.add(JsBridgePropertyGetter("enableGarnolix") { isGarnoLixEnabled })
        return jsProperties
    }

    /**
     * org.json drops a key whose value is null, so deviceId D1 with no modelId yields
     * {"context":"device-detail-page","deviceId":"D1"}.
     */
    val deviceHelpCenterDeepLink: String
        get() = JSONObject().apply {
            put("context", "device-detail-page")
            put("deviceId", deviceId)
            put("modelId", modelId)
        }.toString()

    /**
     * Used whenever isNetworkScanDeepLink is set, even if deviceId and modelId are null, in which
     * case only the context key remains.
     */
    val networkScanDeepLink: String
        get() = JSONObject().apply {
            put("context", "network-scan-page")
            put("deviceId", deviceId)
            put("modelId", modelId)
        }.toString()

    val isGarnoLixEnabled: Boolean
        get() = helpCenterWebConfiguration.isGarnoLixEnabled

    /**
     * A caseId opens that case directly; without one the main help center page loads.
     */
    override fun onWebAuthInfoSuccess() {
        if (caseId == null) {
            view?.loadMainWebPage()
        } else {
            view?.loadHelpCenterCaseWebPage(caseId)
        }
    }

    override fun onWebAuthInfoFailed() {
        view?.showHelpCenterErrorAndClose()
    }

    /**
     * Only URLs that isExternalUrlAllowed accepts reach the router; others are logged as a warning
     * with forced crash logging, and nothing opens.
     */
    override fun openKbArticle(url: String) {
        if (isExternalUrlAllowed(url)) {
            view?.router?.toKbArticle(url)
        } else {
            ArloLog.w(TAG, "User trying to open untrusted url: $url", forceLogToCrashlytics = true)
        }
    }

    /**
     * Same allow-or-log rule as openKbArticle.
     */
    override fun startSipCall(url: String) {
        if (isExternalUrlAllowed(url)) {
            view?.router?.toSipCall(url)
        } else {
            ArloLog.w(TAG, "User trying to open untrusted url: $url", forceLogToCrashlytics = true)
        }
    }

    /**
     * Same allow-or-log rule as openKbArticle.
     */
    override fun openChat(url: String) {
        if (isExternalUrlAllowed(url)) {
            view?.router?.toChat(url)
        } else {
            ArloLog.w(TAG, "User trying to open untrusted url: $url", forceLogToCrashlytics = true)
        }
    }

    /**
     * Unlike the URL-based actions, the data string here and in the other data-string actions is
     * passed on without an allowed-URL check.
     */
    override fun openAdaChat(dataString: String) {
        view?.router?.toAdaChat(dataString)
    }

    override fun openDeepConverseChat(dataString: String) {
        view?.router?.toDeepConverseChat(dataString)
    }

    override fun startNetworkScan(dataString: String) {
        view?.startGarnoLixNetworkScan(dataString)
    }

    override fun stopNetworkScan() {
        view?.stopGarnoLixNetworkScan()
    }

    override fun returnToDashboard() {
        view?.router?.toAppMainScreen()
    }

    /**
     * The page's data string is converted by the adapter before the view starts the call.
     */
    override fun startSupportCall(dataString: String) {
        view?.startSupportCall(garnoLixXcloudIdAdapter.convert(dataString))
    }

    override fun captureAndSharePhoto(dataString: String) {
        view?.startCaptureAndSharePhoto(dataString)
    }

    /**
     * Each inner class below is listed by jsBridgeMethods; its invoke forwards the page's argument
     * to the presenter method of the same purpose.
     */
    private inner class CaptureAndSharePhoto : JsBridgeFunction("captureAndSharePhoto") {
        operator fun invoke(dataString: String) {
            captureAndSharePhoto(dataString)
        }
    }

    private inner class OpenDeepConverseChat : JsBridgeFunction("openDeepConverseChat") {
        operator fun invoke(dataString: String) {
            openDeepConverseChat(dataString)
        }
    }

    private inner class StartSupportCall : JsBridgeFunction("startSupportCall") {
        operator fun invoke(dataString: String) {
            startSupportCall(dataString)
        }
    }

    private inner class ReturnToDashboard : JsBridgeFunction("returnToDashboard") {
        operator fun invoke() {
            returnToDashboard()
        }
    }

    private inner class StopNetworkScan : JsBridgeFunction("stopNetworkScan") {
        operator fun invoke() {
            stopNetworkScan()
        }
    }

    private inner class StartNetworkScan : JsBridgeFunction("startNetworkScan") {
        operator fun invoke(dataString: String) {
            startNetworkScan(dataString)
        }
    }

    private inner class OpenAdaChat : JsBridgeFunction("openAdaChat") {
        operator fun invoke(dataString: String) {
            openAdaChat(dataString)
        }

    }

    private inner class OpenChat : JsBridgeFunction("openChat") {
        operator fun invoke(url: String) {
            openChat(url)
        }
    }

    /**
     * The page calls this as openKBArticle, with a capital B, unlike the Kotlin method name.
     */
    private inner class OpenKbArticle : JsBridgeFunction("openKBArticle") {
        operator fun invoke(url: String) {
            openKbArticle(url)
        }
    }

    private inner class StartSipCall : JsBridgeFunction("startSipCall") {
        operator fun invoke(url: String) {
            startSipCall(url)
        }
    }
}
