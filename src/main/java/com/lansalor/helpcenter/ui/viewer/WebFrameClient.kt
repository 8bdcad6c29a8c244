/*
 * Forwards WebView navigation events to three callbacks without passing the URLs on, and keeps
 * every link inside the same WebView.
 */
package com.lansalor.helpcenter.ui.viewer

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

class WebFrameClient(
    val onShouldOverrideUrlLoading: ()-> Unit,
    val onPageStarted: () -> Unit,
    val onPageFinished: () -> Unit,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, urlNewString: String?): Boolean {
        onShouldOverrideUrlLoading()
        // Keep navigation inside this WebView
        view?.loadUrl(requireNotNull(urlNewString))
        // Returning true after loadUrl stops the system from handling the URL itself. A null URL
        // throws at requireNotNull.
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        onPageStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        onPageFinished()
    }

}
