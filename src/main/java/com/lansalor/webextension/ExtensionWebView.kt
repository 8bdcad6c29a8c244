/*
 * Hosts an extension web page and lets its JavaScript call native code. The constructor turns on
 * JavaScript, blocks file and content access, and exposes a bridge object. Then init must supply
 * the lookup tables, the URL filter and the file-choosing chrome client before the page posts
 * messages. After each page load, a bundled script is injected and a ready event is fired. Each
 * posted message is parsed, run as a coroutine on the main thread, and answered through
 * ArloExtension.onCallback with its transaction id. Going back or detaching cancels pending calls.
 */
package com.lansalor.webextension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.ActivityResultCaller

import com.lansalor.logger.ArloLog
import com.lansalor.permissions.checker.PermissionsChecker
import com.lansalor.ui.filepicker.CameraPhotoChooser
import com.lansalor.ui.filepicker.FileChooser
import com.lansalor.ui.filepicker.createGalleryFileChooser
import com.lansalor.webextension.jscall.JsCallErrorResult
import com.lansalor.webextension.jscall.JsCallExecutor
import com.lansalor.webextension.jscall.JsCallPayload
import com.lansalor.webextension.jscall.JsCallResult
import com.lansalor.webextension.jscall.JsCallSuccessResult
import com.lansalor.webextension.jscall.exception.ActionInvocationException
import com.lansalor.webextension.jscall.exception.UnsupportedActionException
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.util.concurrent.CancellationException

import kotlin.reflect.KCallable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ExtensionWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Main.immediate starts a launched call at once when already on the main thread. SupervisorJob
     * keeps one failing call from cancelling its siblings or the scope.
     */
    private val webViewScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Stays null until init runs; while it is null, every URL that is not a tel: link is blocked,
     * because the comparison with true fails.
     */
    private var isUrlAllowedPredicate: ((Uri) -> Boolean)? = null
    /**
     * Name-keyed tables that JsCallExecutor resolves each payload against; only init assigns them.
     */
    private lateinit var jsBridgeGetProperties: Map<String, KCallable<Any?>>
    private lateinit var jsBridgeSetProperties: Map<String, KCallable<Unit>>
    private lateinit var jsBridgeMethods: Map<String, KCallable<Any?>>

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(false)
        settings.allowContentAccess = false
        settings.allowFileAccess = false
        webViewClient = ExtensionWebViewClient()
        // Page scripts see this object as window.AndroidJsBridge, and only its
        // @JavascriptInterface methods are callable from them.
        addJavascriptInterface(WebViewJsInterface(), "AndroidJsBridge")
    }

    fun init(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        jsBridgeGetProperties: Map<String, KCallable<Any?>>,
        jsBridgeSetProperties: Map<String, KCallable<Unit>>,
        jsBridgeMethods: Map<String, KCallable<Any?>>,
        isUrlAllowedPredicate: (Uri) -> Boolean
    ) {
        // The permission checker feeds the camera chooser, and every chooser shares
        // activityResultCaller to receive its results.
        val permissionsChecker = PermissionsChecker(activity, activityResultCaller)
        val photoChooser = CameraPhotoChooser(permissionsChecker, context, activityResultCaller)
        val galleryFileChooser = createGalleryFileChooser(context, activityResultCaller)
        val fileChooser = FileChooser(context, activityResultCaller)
        webChromeClient = ExtensionWebChromeClient(photoChooser, galleryFileChooser, fileChooser)

        this.jsBridgeGetProperties = jsBridgeGetProperties
        this.jsBridgeSetProperties = jsBridgeSetProperties
        this.jsBridgeMethods = jsBridgeMethods
        this.isUrlAllowedPredicate = isUrlAllowedPredicate
    }

    /**
     * Replaces history navigation: in-flight calls are cancelled and the page gets an onBack event
     * to handle back itself.
     */
    override fun goBack() {
        webViewScope.coroutineContext.cancelChildren()
        dispatchEvent(BACK_PRESSED_EVENT)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending calls are cancelled on detach; the scope itself stays active, so messages
        // arriving after the view is attached again still run and get a callback.
        webViewScope.coroutineContext.cancelChildren()
    }

    private inner class ExtensionWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Delegates to the string overload so both callback variants apply one URL policy.
            return shouldOverrideUrlLoading(view, request.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // tel: links open the dialer and never load in the view; returning true stops the
            // WebView from loading the URL.
            return if (url.startsWith(PHONE_CALL_LINK_PREFIX)) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Devices without a dialer only log this; the link is still consumed.
                    ArloLog.w(TAG, "No app available to handle phone link", e)
                }
                true
            } else if (isUrlAllowedPredicate?.invoke(Uri.parse(url)) == true) {
                // Returning false lets the WebView load the allowed URL itself.
                false
            } else {
                ArloLog.w(TAG, "User tries to visit untrusted URL: $url")
                true
            }
        }

        /**
         * Runs after every page load, so each new document gets the bridge script before the ready
         * event is sent.
         */
        override fun onPageFinished(view: WebView, url: String?) {
            injectJsBridge(view)
            view.dispatchEvent(WEBVIEW_READY_EVENT)
        }

        private fun injectJsBridge(view: WebView) {
            val inputStream = view.context.assets.open("js_bridge.js")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            // NO_WRAP keeps the encoded script on one line inside the single-quoted JS string.
            // Quotes or newlines in the script therefore cannot break the literal, and atob
            // decodes it in the page.
            val base64 = Base64.encodeToString(buffer, Base64.NO_WRAP)
            view.loadUrl(
                "javascript:" +
                        "(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.innerHTML = window.atob('$base64');" +
                        "parent.appendChild(script)" +
                        "})()"
            )
        }
    }

    /**
     * The WebView calls these methods on its own background thread, not the UI thread, so the real
     * work is handed to webViewScope.
     */
    inner class WebViewJsInterface {

        @JavascriptInterface
        fun postMessage(message: String) {
            // Malformed JSON is logged and dropped, and the page never receives a callback for it.
            val payload: JsCallPayload = try {
                Gson().fromJson(message, JsCallPayload::class.java).validate()
            } catch (e: JsonParseException) {
                ArloLog.e(TAG, "Invalid payload received: $message", e)
                return
            }

            // Each call becomes a child of webViewScope, so goBack and onDetachedFromWindow can
            // cancel it.
            webViewScope.launch {
                val result = onJsCallReceived(payload)
                ArloLog.i(TAG, "Message: $payload, result: $result")
                executeCallback(result, payload.transactionId)
            }
        }

        /**
         * Executes the requested action and maps its outcome, including cancellation, to a result for the JS side.
         */
        suspend fun onJsCallReceived(payload: JsCallPayload): JsCallResult {
            // Catching cancellation here turns it into an error result, so the page still gets a
            // callback for a cancelled call. Exception types not caught below escape the
            // coroutine, and no callback is sent.
            return try {
                 val result = JsCallExecutor(
                     jsBridgeGetProperties,
                     jsBridgeSetProperties,
                     jsBridgeMethods
                 ).execute(payload)
                JsCallSuccessResult(result)
            } catch (e: CancellationException) {
                ArloLog.w(TAG, "JS call cancelled. Payload: $payload", e)
                JsCallErrorResult(message = "Action cancelled.")
            } catch (e: UnsupportedActionException) {
                ArloLog.e(TAG, "Can't convert JS call payload to 'MethodDescription' entity. Payload: $payload", e)
                JsCallErrorResult(message = "Unsupported action.")
            } catch (e: ActionInvocationException) {
                ArloLog.e(TAG, "Unable to execute method for payload $payload", e)
                JsCallErrorResult(message = "Found a method for requested action, but unable to execute it. Ensure" +
                        " that you pass valid parameters.")
            }
        }

        fun executeCallback(result: JsCallResult, transactionId: String) {
            // Queues the script on the view's UI thread as a later message instead of running it
            // inside the current coroutine step.
            post {
                val gson = Gson()
                // Both values pass through Gson.toJson, so the id becomes an escaped, quoted JS
                // string and the result becomes a JSON object literal.
                evaluateJavascript(
                    "ArloExtension.onCallback(${gson.toJson(transactionId)}, ${gson.toJson(result)});",
                    null
                )
            }
        }
    }

    companion object {
        private const val WEBVIEW_READY_EVENT = "onWebviewReady"
        private const val BACK_PRESSED_EVENT = "onBack"
        private const val PHONE_CALL_LINK_PREFIX = "tel:"

        /**
         * Shared log tag for this view and its inner classes.
         */
        internal val TAG: String = ExtensionWebView::class.simpleName!!
    }
}
