/*
 * A navigation component navigator registered under the "help-center" name that launches the help
 * center library with a new configuration and authorization token instead of showing a
 * destination. A caseId argument selects the support-case screen, and without it the general help
 * center opens.
 */
package com.lansalor.safe.dashboard.support

import android.content.Context
import android.os.Bundle
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.lansalor.helpcenter.HelpCenterLauncher
import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.helpcenter.ui.UiType
import com.lansalor.safe.R

@Navigator.Name("help-center")
internal class HelpCenterNavigator(
    localContext: Context,
    private val helpCenterConfigurationProvider: () -> HelpCenterConfiguration,
    private val authorizationTokenProvider: () -> String
) : ActivityNavigator(localContext) {

    companion object {
        const val ARG_CASE_ID = "caseId"
        /**
         * Client name passed to both launch calls to identify this app.
         */
        private const val ARLO_SAFE_CLIENT_NAME = "arlo-safe"
    }

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {

        // Both providers are invoked on every navigation, so each launch uses the current
        // configuration and token.
        val configuration = helpCenterConfigurationProvider()
        val authorizationToken = authorizationTokenProvider()
        // A missing Bundle and an absent caseId both lead to the general help center.
        val caseId = args?.getString(ARG_CASE_ID)
        val commonErrorMessage = context.getString(R.string.help_center_common_error_message)
        // The user id comes from a second configuration built by calling the provider again, not
        // from configuration.
        val userId = helpCenterConfigurationProvider().jsBridgeActionsExecutor.userId
        val uiType = UiType.UX4

        if (caseId != null) {
            HelpCenterLauncher.launchHelpCenterForSupportCase(
                context,
                configuration,
                authorizationToken,
                userId,
                commonErrorMessage,
                caseId,
                uiType,
                ARLO_SAFE_CLIENT_NAME
            )
        } else {
            HelpCenterLauncher.launchHelpCenter(
                context,
                configuration,
                authorizationToken,
                userId,
                commonErrorMessage,
                uiType,
                clientName = ARLO_SAFE_CLIENT_NAME
            )
        }

        // This class is never being put onto the back stack and returns null instead of a destination
        return null
    }
}
