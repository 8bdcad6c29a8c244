/*
 * Starts the help center screen from several entry points that all lead into one private launcher.
 * Each public method fixes which of support case id, device id and model id are set and leaves the
 * others null. The private launcher stores the configuration in the shared
 * HelpCenterWebConfiguration.current and then starts HelpCenterActivity with the remaining
 * arguments.
 */
package com.lansalor.helpcenter

import android.content.Context
import com.lansalor.helpcenter.domain.HelpCenterConfiguration
import com.lansalor.helpcenter.model.HelpCenterWebConfiguration
import com.lansalor.helpcenter.ui.HelpCenterActivity
import com.lansalor.helpcenter.ui.UiType

const val CASE_ID_BUNDLE_KEY = "CASE_ID_BUNDLE_KEY"
const val HELP_CENTER_FAST_FORWARD_TAG = "HELP_CENTER_FAST_FORWARD_TAG"
const val FAST_FORWARD_TO_HELP_CENTER_CASE = "FAST_FORWARD_TO_HELP_CENTER_CASE"

object HelpCenterLauncher {

private fun launchHelpCenter(
    context: Context,
    configuration: HelpCenterConfiguration,
    accessToken: String,
    userId: String,
    commonErrorText: String,
    supportCaseId: String?,
    deviceId: String?,
    modelId: String?,
    uiType: UiType,
    client: String,
    isNetworkScanDeepLink: Boolean = false
) {
    // Set before the activity starts, so the configuration is already in place when
    // HelpCenterActivity is launched; each later launch overwrites it.
    HelpCenterWebConfiguration.current = configuration
    HelpCenterActivity.start(
        context,
        accessToken,
        userId,
        commonErrorText,
        supportCaseId,
        deviceId,
        modelId,
        uiType,
        isNetworkScanDeepLink,
        client,
    )
}

fun launchHelpCenter(
    context: Context,
    configuration: HelpCenterConfiguration,
    accessToken: String,
    userId: String,
    commonErrorText: String,
    uiType: UiType,
    isNetworkScanDeepLink: Boolean = false,
    deviceId: String? = null,
    modelId: String? = null,
    clientName: String
) {
    // Eleven positional arguments resolve to the private overload; the null here means no support
    // case.
    launchHelpCenter(
        context,
        configuration,
        accessToken,
        userId,
        commonErrorText,
        null,
        deviceId,
        modelId,
        uiType,
        clientName,
        isNetworkScanDeepLink
    )
}

fun launchHelpCenterForSupportCase(
    context: Context,
    configuration: HelpCenterConfiguration,
    accessToken: String,
    userId: String,
    commonErrorText: String,
    supportCaseId: String,
    uiType: UiType,
    client: String
) {
    // Device and model stay null, and isNetworkScanDeepLink takes its default of false.
    launchHelpCenter(
        context,
        configuration,
        accessToken,
        userId,
        commonErrorText,
        supportCaseId,
        null,
        null,
        uiType,
        client,
    )
}

fun launchHelpCenterForArloDevice(
    context: Context,
    configuration: HelpCenterConfiguration,
    accessToken: String,
    userId: String,
    commonErrorText: String,
    deviceId: String,
    modelId: String?,
    uiType: UiType,
    client: String
) {
    // The case id is null here, so only the device and, if given, the model reach the activity.
    launchHelpCenter(
        context,
        configuration,
        accessToken,
        userId,
        commonErrorText,
        null,
        deviceId,
        modelId,
        uiType,
        client,
    )
}
}
