/*
 * Answers a web page's file-input requests by opening a camera, gallery or general file picker,
 * and logs the page's console output. onShowFileChooser stores the WebView's callback, picks a
 * picker, and gives it submitResult as the completion handler. submitResult delivers the picked
 * URI and clears the stored callback, so each request is answered once.
 */
package com.lansalor.webextension

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.lansalor.logger.ArloLog
import com.lansalor.ui.filepicker.CameraPhotoChooser
import com.lansalor.ui.filepicker.FileChooser
import com.lansalor.ui.filepicker.GalleryFileChooser

class ExtensionWebChromeClient(
    private val cameraPhotoChooser: CameraPhotoChooser,
    private val galleryFileChooser: GalleryFileChooser,
    private val fileChooser: FileChooser
) : WebChromeClient() {

    companion object {
        private const val CONSOLE_MESSAGES_TAG = "ExtensionWebView - Console message"

        private val GALLERY_MIME_TYPES = arrayOf("image/*", "video/*")
    }

    /**
     * Holds the one unanswered request; null means none is pending.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    fun submitResult(result: Uri?) {
        // With no pick, null is passed rather than an empty array.
        fileChooserCallback?.onReceiveValue(result?.let { arrayOf(it) })
        // Clearing stops a later request from cancelling this already answered one.
        fileChooserCallback = null
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        // Cancel any request that is still pending before starting a new one
        fileChooserCallback?.onReceiveValue(null)

        fileChooserCallback = filePathCallback

        if (fileChooserParams.isCaptureEnabled) {
            cameraPhotoChooser.getPhotoFromCamera { submitResult(it) }
        } else if (!fileChooserParams.isCaptureEnabled && fileChooserParams.acceptTypes.allIn(GALLERY_MIME_TYPES)) {
            galleryFileChooser.getFileFromGallery(fileChooserParams.acceptTypes) { submitResult(it) }
        } else {
            fileChooser.getFileFromChooser { submitResult(it) }
        }

        // True tells the WebView the callback will be invoked later.
        return true
    }

    private fun <T> Array<T>.allIn(values: Array<T>) = all { values.contains(it) }

    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        ArloLog.i(CONSOLE_MESSAGES_TAG, "${message.message()} -- from line ${message.lineNumber()} of ${message.sourceId()}")
        return true
    }
}
