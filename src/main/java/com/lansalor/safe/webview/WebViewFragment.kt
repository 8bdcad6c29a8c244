/*
 * Shows a web page with JavaScript enabled inside a fragment. onCreate reads the url and page
 * title from the arguments under the URL and PAGE_TITLE keys. onViewCreated binds the spinner and
 * WebView and starts loading, and the client hides the spinner when a page finishes. onDestroyView
 * drops the view references so they don't outlive the view.
 */
package com.lansalor.safe.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel

class WebViewFragment : BaseFragment<BaseViewModel>() {

    private var pbSpinner: ProgressBar? = null
    private var webView: WebView? = null
    private var pageTitle: String? = null
    private var url: String? = null

    companion object {
        const val URL = "url"
        const val PAGE_TITLE = "page_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no arguments were set, url stays null and onViewCreated loads nothing, leaving the
        // spinner visible.
        arguments?.let {
            url = it.getString(URL)
            pageTitle = it.getString(PAGE_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pbSpinner = view.findViewById<ProgressBar?>(R.id.pbSpinner)
        webView = view.findViewById<WebView?>(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {

            // Returning false lets this WebView load redirects and clicked links itself instead of
            // handing them to another app.
            override fun shouldOverrideUrlLoading(view: WebView, redirectUrl: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The isAdded check skips the UI update when the callback arrives after the
                // fragment was detached.
                if (isAdded) {
                    pbSpinner?.visibility = View.GONE
                }
            }
        }

        url?.let {
            webView?.loadUrl(it)
        }
    }
    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing these stops the fragment from holding the old view hierarchy while it sits on
        // the back stack.
        webView = null
        pbSpinner = null
    }
}
