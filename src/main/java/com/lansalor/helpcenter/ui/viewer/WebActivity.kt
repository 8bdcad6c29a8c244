/*
 * Shows a web page, or raw HTML passed as an extra, in a WebView with a progress bar and a back,
 * refresh and forward menu. onCreate reads the extras and calls setup to attach a WebFrameClient
 * whose callbacks drive the isLoadingFinished and isRedirect flags. It then loads the URL,
 * preferring it over the HTML. Those flags and the WebView history decide which items
 * onPrepareOptionsMenu rebuilds each time the menu is invalidated. Subclasses may extend setup and
 * use the protected flags and clearCookies.
 */
package com.lansalor.helpcenter.ui.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lansalor.helpcenter.R
import com.lansalor.helpcenter.utils.LocaleUtils
import com.lansalor.helpcenter.utils.createNavigationAndStatusBarStyleFlags
import com.lansalor.logger.ArloLog
import kotlin.jvm.JvmStatic

open class WebActivity : AppCompatActivity() {

    protected var webView: WebView? = null
    private var progressBar: View? = null
    private var url: String? = null
    private var content: String? = null

    /**
     * True only after a page finished with no pending redirect; it gates the refresh item.
     */
    protected var isLoadingFinished: Boolean = false
    /**
     * Set when a navigation override arrives while a page is still loading, and cleared by the
     * next finish.
     */
    protected var isRedirect: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.decorView?.systemUiVisibility = createNavigationAndStatusBarStyleFlags()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.web_frame_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = findViewById(R.id.progressBar)
        with(intent) {
            url = getStringExtra(URL_BUNDLE_KEY)
            content = getStringExtra(CONTENT_KEY)
        }
        webView = findViewById(R.id.webView)

        setup()

        if (url != null) {
            val defaultLanguage = LocaleUtils.getLocaleFromResources(resources).language
            // Sends the language code of the resource locale, e.g. "en", as the Accept-Language
            // header.
            webView?.loadUrl(
                requireNotNull(url),
                hashMapOf(ACCEPT_LANGUAGE_KEY to defaultLanguage)
            )
        } else if (content != null) {
            // Reached only when no URL extra was given; with neither extra nothing is loaded.
            webView?.loadDataWithBaseURL(null, requireNotNull(content), CONTENT_MEM_TYPES, CONTENT_ENCODING, null)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected open fun setup() {
        webView?.apply {
            webViewClient = WebFrameClient(
                onShouldOverrideUrlLoading = {
                    // A URL override before the page finished loading means a redirect
                    if (!isLoadingFinished) {
                        isRedirect = true
                    }
                    isLoadingFinished = false
                },
                onPageStarted = {
                    setLoading(true)
                    isLoadingFinished = false
                    invalidateOptionsMenu()
                    closeOptionsMenu()
                },
                onPageFinished = {
                    setLoading(false)
                    if (!isRedirect) {
                        // Trace: page A redirects before finishing, so the override sets
                        // isRedirect. A's finish skips this block, and the check below clears
                        // isRedirect. The target B then finishes with isRedirect false, sets
                        // isLoadingFinished and refreshes the menu.
                        isLoadingFinished = true
                        invalidateOptionsMenu()
                        closeOptionsMenu()
                    }

                    if (!isLoadingFinished || isRedirect) {
                        isRedirect = false
                    }
                }
            )
        }

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = false
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Ids 1, 2 and 3 are shared with onPrepareOptionsMenu and onOptionsItemSelected as back,
        // refresh and forward.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.hp_webview_back))
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.hp_webview_refresh))
        menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.hp_webview_forward))

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt from scratch on every prepare, so each item appears only while its
        // action is possible.
        menu.clear()

        if (webView?.canGoBack() == true) {
            menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.hp_webview_back))
        }

        if (isLoadingFinished) {
            menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.hp_webview_refresh))
        }

        if (webView?.canGoForward() == true) {
            menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.hp_webview_forward))
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                webView?.goBack()
            }
            2 -> {
                webView?.reload()
            }
            3 -> {
                webView?.goForward()
            }
            android.R.id.home -> {
                onBackPressed()
            }
            else -> {
                // Unknown ids return false so the framework keeps handling the item.
                return false
            }
        }
        return true
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when there is none.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun setLoading(loading: Boolean) {
        // The page is hidden while loading and the progress bar shown, and the reverse once
        // loading stops.
        webView?.setVisibility(if(loading) View.GONE else View.VISIBLE)
        progressBar?.setVisibility(if (loading) View.VISIBLE else View.GONE)
    }

    protected fun clearCookies() {
        ArloLog.d(TAG, "Using clearCookies code for API >=22", true)
        // Removes every cookie without waiting for a result callback; flush then writes the change
        // to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    companion object {
        private const val URL_BUNDLE_KEY = "URL"
        private const val CONTENT_KEY = "Content"
        private const val ACCEPT_LANGUAGE_KEY = "Accept-Language"
        private const val CONTENT_MEM_TYPES = "text/html ; charset=utf-8"
        private const val CONTENT_ENCODING = "UTF-8"
        private const val TAG = "WebActivity"

        @JvmStatic
        fun start(context: Context, url: String) {
            val starter = Intent(context, WebActivity::class.java)

            with(starter) {
                putExtra(URL_BUNDLE_KEY, url)
            }
            context.startActivity(starter)
        }
    }

}
