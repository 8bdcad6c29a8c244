/*
 * Supplies the help center library with its settings. The API key, URLs and resource id are copied
 * from the given environment when the object is built, while the build type and user agent come
 * from the bridge executor.
 */
package com.lansalor.safe.dashboard.support

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lansalor.data.configuration.HelpCenterEnvironment
import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.safe.MainActivity
import com.lansalor.webextension.domain.JsBridgeCommonActionsExecutor
import com.lansalor.webextension.domain.UrlTrustChecker

internal class HelpCenterConfigurationImpl(environment: HelpCenterEnvironment,
                                           override val jsBridgeActionsExecutor: JsBridgeCommonActionsExecutor,
                                           override val urlTrustChecker: UrlTrustChecker
) : HelpCenterConfiguration {

    override val apiKey = environment.apiKey
    override val baseUrl = environment.baseApiUrl
    override val webPageUrl = environment.webpageUrl
    override val apiResourceId = environment.resourceId
    /**
     * A debug executor means a non-production build.
     */
    override val isProdBuild = !jsBridgeActionsExecutor.isDebug
    override val userAgent = System.getProperty("http.agent") + " Arlo-Safe/${jsBridgeActionsExecutor.appInfo} (HelpCenter)"
    /**
     * The GarnoLix integration is turned off, so its key is left empty.
     */
    override val isGarnoLixEnabled = false
    override val garnoLixApiKey = ""

    override fun openAppMainScreen(activity: AppCompatActivity) {
        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so leaving
        // the help center returns to the main screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
    }
}
