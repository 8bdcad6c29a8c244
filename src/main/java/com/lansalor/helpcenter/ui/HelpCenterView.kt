/*
 * Declares what a help center web extension screen must offer. A Router leaves for articles,
 * calls, chats or the main screen, and further actions load case pages, show an error and close,
 * start support calls, run network scans and share photos.
 */
package com.lansalor.helpcenter.ui

import com.lansalor.webextension.ui.WebExtensionView

/**
 * This interface describes what WebExtension users should see and their behavior
 */
interface HelpCenterView : WebExtensionView {
    interface Router {
        fun toKbArticle(url: String)
        fun toSipCall(url: String)
        fun toChat(url: String)

        @Deprecated(
            message = "Use [toDeepConverseChat] instead"
        )
        fun toAdaChat(dataString: String)
        fun toDeepConverseChat(dataString: String)
        fun toAppMainScreen()
    }

    val router: Router
    fun loadHelpCenterCaseWebPage(caseId: String)
    fun showHelpCenterErrorAndClose()
    fun startSupportCall(garnoLixXcloudId: String)
    fun startGarnoLixNetworkScan(dataString: String)
    fun stopGarnoLixNetworkScan()
    fun startCaptureAndSharePhoto(dataString: String)
}
