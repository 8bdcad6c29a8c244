package com.lansalor.helpcenter.ui.sipcall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.lansalor.helpcenter.ui.viewer.WebActivity
import com.lansalor.logger.ArloLog
import com.lansalor.permissions.checker.PermissionsChecker

/**
 * Opens the support call page; the page's WebRTC microphone request is granted once the app holds
 * the matching permission (RECORD_AUDIO), and denied otherwise.
 */
class HelpCenterSipCallActivity : WebActivity() {

    private lateinit var permissionsChecker: PermissionsChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate loads the page, so a request can be answered at once.
        permissionsChecker = PermissionsChecker(this, this)
        super.onCreate(savedInstanceState)
    }

    override fun setup() {
        super.setup()
        webView?.settings?.mediaPlaybackRequiresUserGesture = false
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                val permissions = try {
                    WebkitPermissionAdapter().convert(request.resources)
                } catch (e: IllegalArgumentException) {
                    ArloLog.w(TAG, "Denied web permission request", e)
                    request.deny()
                    return
                }
                permissionsChecker.checkPermissionsAndRun(
                    message = null,
                    runnable = { request.grant(request.resources) },
                    onPermissionsDenied = { request.deny() },
                    permissions = permissions
                )
            }
        }
    }

    companion object {
        private const val TAG = "HelpCenterSipCallActivity"
        /** The extra WebActivity loads its page from. */
        private const val URL_BUNDLE_KEY = "URL"

        @JvmStatic
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, HelpCenterSipCallActivity::class.java).putExtra(URL_BUNDLE_KEY, url))
        }
    }
}
