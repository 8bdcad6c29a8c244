/*
 * Maps the help center's navigation requests onto screens. Articles, SIP calls and both chat kinds
 * open in-app activities started from the held context. External chat URLs go to whichever app
 * handles ACTION_VIEW, and the main-screen route is handed to the current web configuration.
 */
package com.lansalor.helpcenter.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.lansalor.helpcenter.model.HelpCenterWebConfiguration
import com.lansalor.helpcenter.ui.ada.AdaChatActivity
import com.lansalor.helpcenter.ui.chat.ChatActivity
import com.lansalor.helpcenter.ui.sipcall.HelpCenterSipCallActivity
import com.lansalor.helpcenter.ui.viewer.WebActivity
import com.lansalor.logger.ArloLog

internal class HelpCenterRouter(private val context: Context) :
    HelpCenterView.Router {

    override fun toKbArticle(url: String) {
        WebActivity.start(context, url)
    }

    override fun toSipCall(url: String) {
        HelpCenterSipCallActivity.start(context, url)
    }

    override fun toChat(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            ArloLog.w(TAG, "Can't open chat because there is no browser on the device.")
        }
    }

    override fun toAdaChat(dataString: String) {
        AdaChatActivity.start(context, dataString)
    }

    override fun toDeepConverseChat(dataString: String) {
        ChatActivity.start(context, dataString)
    }

    override fun toAppMainScreen() {
        // The context must be an AppCompatActivity here, because any other Context makes this cast
        // throw ClassCastException.
        HelpCenterWebConfiguration.current
            .openAppMainScreen(context as AppCompatActivity)
    }

    companion object {
        private val TAG = HelpCenterRouter::class.simpleName!!
    }
}
