/*
 * Answers the help center's JavaScript bridge with device, locale, time zone, night mode and
 * server details, recomputed from system state on each read.
 */
package com.lansalor.safe.dashboard.support

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.webextension.domain.JsBridgeCommonActionsExecutor
import java.net.URL
import java.util.TimeZone

internal class HelpCenterJsBridgeActionsExecutor(
    private val serverUrl: String,
    override val userId: String,
    override val isDebug: Boolean,
    private val resources: Resources
) : JsBridgeCommonActionsExecutor {

    override val deviceInfo: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}(${Build.VERSION.RELEASE})"

    override val locale: String
        get() {
            val locale = resources.configuration.locale
            // Gives language and country joined by an underscore, such as en_US.
            return "${locale.language}_${locale.country}"
        }

    override val timeZone: String
        get() = TimeZone.getDefault().id

    override val displayMode: String
        get() =
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> "light"
                Configuration.UI_MODE_NIGHT_YES -> "dark"
                else -> "undefined"
            }

    override val environment: String
        get() {
            val url = URL(serverUrl)
            return "${url.protocol}://${url.host}"
        }

    override fun addLogEntry(message: Any?) {
        // A null message is logged as the text "null".
        ArloLog.i(TAG, message.toString())
    }

    override val appInfo: String
        get() = "1.3.0 (11)"

    override fun setUserRequestId(value: String) {}
}
