/*
 * Fires named DOM CustomEvents on the page's document by evaluating a short script in the WebView.
 */
package com.lansalor.webextension

import android.webkit.WebView

fun WebView.dispatchEvent(event: String) {
    evaluateJavascript("(function() { document.dispatchEvent(new CustomEvent('$event')); })();", null)
}

fun WebView.dispatchEvent(event: String, data: String) {
    evaluateJavascript("(function() { document.dispatchEvent(new CustomEvent('$event', $data)); })();", null)
}
