/*
 * Prepares a web content screen by wiring a JavaScript bridge and fetching auth info before the
 * page is shown. On bind, default getters, setters and functions are joined with the subclass
 * lists, turned into name-to-callable maps and handed to the view with a URL predicate. Then
 * initWeb hides the web view, shows loading and runs the auth interactor, whose result fills jwt
 * and fingerprintId for the bridge getters. Subclasses react through onWebAuthInfoSuccess or
 * onWebAuthInfoFailed, and the view is shown again once the page reports load completion.
 */
package com.lansalor.webextension.ui

import android.net.Uri

import com.lansalor.webextension.domain.CompoundJsBridgeActionsExecutor
import com.lansalor.webextension.domain.GetWebAuthInfoInteractor
import com.lansalor.webextension.domain.WebExtensionConfiguration
import com.lansalor.webextension.ui.base.BasePresenter

import kotlin.reflect.KCallable

/**
 * Do all routines for WebExtension before actually loading web content:
 * * Get WebAuthInfo
 * * Fill JSBridge actions map
 */
abstract class WebExtensionPresenter<V : WebExtensionView>(
    val webConfiguration: WebExtensionConfiguration,
    private val accessToken: String
) : BasePresenter<V>() {

    /**
     * Set only in the interactor's success callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var jwt: String
    private lateinit var fingerprintId: String

    private val authDataProvider = AuthDataProvider()
    open val jsBridgeMethods: List<JsBridgeFunction> get() = listOf()
    open val jsBridgePropertySetters: List<JsBridgePropertySetter<*>> get() = listOf()
    open val jsBridgePropertyGetters: List<JsBridgePropertyGetter<*>> get() = listOf()

    /**
     * Empty until bind fills it; GetAllProperties reads this field, so it sees whatever getters
     * bind installed.
     */
    private var jsBridgeGetProperties: Map<String, KCallable<Any>> = mapOf()

    override fun bind(view: V) {
        super.bind(view)
        // Defaults come first and associate keeps the last value per key, so a subclass entry with
        // a default's name replaces the default.
        val getters = defaultPropertyGetters + jsBridgePropertyGetters
        val setters = defaultPropertySetters + jsBridgePropertySetters
        val functions = defaultMethods + jsBridgeMethods

        jsBridgeGetProperties = getters.toCallableMap()

        view.init(
            ViewActionsListener(),
            jsBridgeGetProperties,
            setters.toSetterCallableMap(),
            functions.toCallableMap(),
            ::isUrlAllowed
        )
        initWeb()
    }

    private fun List<JsBridgeCallable>.toCallableMap(): Map<String, KCallable<Any>> = associate { it.name to it.callable }
    private fun List<JsBridgePropertySetter<*>>.toSetterCallableMap(): Map<String, KCallable<Unit>> =
        associate { it.name to it.callable }

    private fun initWeb() {
        // The web view stays hidden during auth and is shown again only by onWebviewLoadComplete.
        view?.hideWebView()
        view?.startLoading()
        // Also re-run on each locale change, so jwt and fingerprintId are overwritten with the
        // newest result.
        GetWebAuthInfoInteractor(
            accessToken = accessToken,
            configuration = webConfiguration,
            processResult = {
                jwt = it.jwt
                fingerprintId = it.fingerprintId
                onWebAuthInfoSuccess()
            },
            processError = {
                onWebAuthInfoFailed()
            }).invoke()
    }

    abstract fun onWebAuthInfoSuccess()

    abstract fun onWebAuthInfoFailed()

    /**
     * This base version only finishes the view and does not read redirectTo.
     */
    open fun close(redirectTo: String = "") {
        view?.finish()
    }

    private inner class Close : JsBridgeFunction("close") {
        fun invoke() {
            close()
        }
    }

    private inner class ViewActionsListener : WebExtensionView.ActionsListener {
        override fun onLocaleChanged() {
            // A locale change repeats the whole auth flow, hiding the web view and showing loading
            // again.
            initWeb()
        }
    }

    private inner class GetAllProperties : JsBridgeFunction("getAllProperties") {
        /**
         * Builds a fresh executor over the getter map on every call, so each bridge call returns
         * current values.
         */
        fun invoke(): Map<String, Any?> = CompoundJsBridgeActionsExecutor(jsBridgeGetProperties).getAllProperties()
    }

    private inner class AddLogEntry : JsBridgeFunction("addLogEntry") {
        fun invoke(value: Any) {
            webConfiguration.jsBridgeActionsExecutor.addLogEntry(value)
        }
    }

    fun isExternalUrlAllowed(url: String): Boolean {
        return webConfiguration.urlTrustChecker.isUrlTrusted(url)
    }

    private inner class OnWebViewLoadComplete : JsBridgeFunction("onWebViewLoadComplete") {
        fun invoke(success: Boolean, error: Boolean) {
            onWebviewLoadComplete(success, error)
        }
    }

    fun onWebviewLoadComplete(success: Boolean, error: Boolean) {
        // Runs whatever the success and error flags are, ending loading and revealing the page in
        // every case.
        view?.post {
            view?.showWebView()
            view?.stopLoading()
        }
    }

    /**
     * Passed to the view as its predicate and checks the same trust checker as
     * isExternalUrlAllowed, via the URI's string form.
     */
    internal fun isUrlAllowed(url: Uri): Boolean {
        return webConfiguration.urlTrustChecker.isUrlTrusted(url.toString())
    }

    /**
     * A getter body, so every access builds a new list; bind reads it once per bind.
     */
    private val defaultPropertyGetters: List<JsBridgePropertyGetter<*>>
        get() {
            val properties = listOf(
                JsBridgePropertyGetter(tokenName, authDataProvider::getToken),
                JsBridgePropertyGetter("fingerprintId", authDataProvider::getFingerprintId),
                JsBridgePropertyGetter("userId", webConfiguration.jsBridgeActionsExecutor::userId),
                JsBridgePropertyGetter("deviceInfo", webConfiguration.jsBridgeActionsExecutor::deviceInfo),
                JsBridgePropertyGetter("appInfo", webConfiguration.jsBridgeActionsExecutor::appInfo),
                JsBridgePropertyGetter("locale", webConfiguration.jsBridgeActionsExecutor::locale),
                JsBridgePropertyGetter("timezone", webConfiguration.jsBridgeActionsExecutor::timeZone),
                JsBridgePropertyGetter("displayMode", webConfiguration.jsBridgeActionsExecutor::displayMode),
                JsBridgePropertyGetter("environment", webConfiguration.jsBridgeActionsExecutor::environment),
                JsBridgePropertyGetter("debug", webConfiguration.jsBridgeActionsExecutor::isDebug)
            )
            return properties
        }
    private val defaultPropertySetters: List<JsBridgePropertySetter<*>>
        get() = listOf(
            JsBridgePropertySetter("userRequestId", webConfiguration.jsBridgeActionsExecutor::setUserRequestId)
        )
    /**
     * Each access creates new inner instances, whose names become the function map keys.
     */
    private val defaultMethods: List<JsBridgeFunction>
        get() = listOf(
            AddLogEntry(),
            Close(),
            GetAllProperties(),
            OnWebViewLoadComplete(),
        )

    /**
     * Reads the presenter's fields at call time, so after a repeated auth the bridge returns the
     * newest values.
     */
    private inner class AuthDataProvider {
        fun getToken(): String = jwt
        fun getFingerprintId(): String = this@WebExtensionPresenter.fingerprintId
    }

    /**
     * Used as the bridge key for the jwt getter and read during bind, so subclasses must return a
     * value by then.
     */
    abstract val tokenName: String
}
