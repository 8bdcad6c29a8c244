/*
 * Actions the help center page can trigger, which HelpCenterPresenter declares it implements; most
 * take the raw string the page sent.
 */
package com.lansalor.helpcenter.domain.actions.executors

interface HelpCenterUiActionsExecutor {
    fun close(redirectTo: String)
    fun openKbArticle(url: String)
    fun returnToDashboard()
    fun startSipCall(url: String)
    fun openChat(url: String)
    fun openAdaChat(dataString: String)
    fun startNetworkScan(dataString: String)
    fun stopNetworkScan()
    fun startSupportCall(dataString: String)
    fun captureAndSharePhoto(dataString: String)
    fun openDeepConverseChat(dataString: String)
    fun onWebviewLoadComplete(success: Boolean, error: Boolean)
}
