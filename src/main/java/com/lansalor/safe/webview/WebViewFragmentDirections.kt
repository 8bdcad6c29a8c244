/*
 * Exposes the app's global navigation actions under this fragment's name. Every function in the
 * companion forwards its arguments unchanged to the NavGraphDirections factory of the same name
 * and returns what that call builds. The private constructor leaves the companion as the only way
 * to use the class.
 */
package com.lansalor.safe.webview

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

class WebViewFragmentDirections private constructor() {
  companion object {
    fun actionToHomePage() = NavGraphDirections.actionToHomePage()

    fun actionToFamilySafety() = NavGraphDirections.actionToFamilySafety()

    /**
     * memberId is forwarded unchanged, and the member-specific actions here (details, location
     * disabled, offline) all require it as a non-null String.
     */
    fun actionToMemberDetails(memberId: String) = NavGraphDirections.actionToMemberDetails(memberId)

    fun actionToCarSafety() = NavGraphDirections.actionToCarSafety()

    fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload) =
        NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    fun actionToSwipeDispatch(serviceType: Int) =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * shouldRecord defaults to true, so callers that omit it pass true through to the global
     * action, while the other five values may be null.
     */
    fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ) = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name,
        shouldRecord)

    fun actionToAlarmCanceled(alarmPersonName: String?) =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    /**
     * daysRemaining is forwarded as given; this wrapper does no range check.
     */
    fun actionToSubscriptionExpiration(daysRemaining: Int) =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three texts default to null, so calling actionToSubscriptionStarted() with no arguments
     * forwards three nulls.
     */
    fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
    ) = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
        trialStartType)

    fun actionToCrashDetection() = NavGraphDirections.actionToCrashDetection()

    fun actionToSafetyContactsHint() = NavGraphDirections.actionToSafetyContactsHint()

    fun actionToYourAllSet() = NavGraphDirections.actionToYourAllSet()

    fun actionToLocationDisabled(memberId: String) =
        NavGraphDirections.actionToLocationDisabled(memberId)

    fun actionToMemberOffline(memberId: String) = NavGraphDirections.actionToMemberOffline(memberId)

    /**
     * The overlay and graph variants take the same file path and md5Sum pair but call different
     * NavGraphDirections actions.
     */
    fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String) =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    fun actionToButtonLowBatteryOverlay() = NavGraphDirections.actionToButtonLowBatteryOverlay()

    fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String) =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * With both defaults, the call forwards false as settingsAccessRequired and 0 as requestCode.
     */
    fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0) =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    fun actionToEnableLocation() = NavGraphDirections.actionToEnableLocation()

    fun actionToEnableBluetooth() = NavGraphDirections.actionToEnableBluetooth()

    fun actionToEnableNotifications() = NavGraphDirections.actionToEnableNotifications()

    /**
     * source is passed through as a raw Int, and subscriptionExpired defaults to false.
     */
    fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean =
        false) =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    fun actionTopBarFragmentToProfileGraph() =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    fun actionGlobalSafetyAddContactDialog() =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    fun actionGlobalAddFamilyMemberInfoDialog() =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
