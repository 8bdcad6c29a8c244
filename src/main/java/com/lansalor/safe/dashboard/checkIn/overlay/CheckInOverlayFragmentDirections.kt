/*
 * Lists the navigation actions that can be taken from the check-in overlay screen. Every function
 * hands its arguments unchanged to the same-named function on NavGraphDirections and returns that
 * NavDirections, so destinations and argument keys are defined there, not here. The private
 * constructor leaves only the companion functions in use. Defaults declared here, such as
 * shouldRecord true, the null subscription strings, settingsAccessRequired false, requestCode 0
 * and subscriptionExpired false, are applied before delegation. A caller that omits them therefore
 * gets these values whatever NavGraphDirections declares.
 */
package com.lansalor.safe.dashboard.checkIn.overlay

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

class CheckInOverlayFragmentDirections private constructor() {
  companion object {
    fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    /**
     * Takes the same two non-null values that CheckInOverlayFragmentArgs requires, so the overlay
     * can be opened again with a new action and payload.
     */
    fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
        NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * Every identifying and location value is a nullable String, so coordinates are passed as text
     * and must be formatted by the caller; only shouldRecord has a default.
     */
    fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true,
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)

    fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three values default to null, so actionToSubscriptionStarted() with no arguments is a
     * valid call.
     */
    fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null,
    ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle,
        subscriptionDescription, trialStartType)

    fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

    fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    /**
     * Both the file path and the checksum are required non-null strings, passed through as given;
     * actionToFirmwareUpdateGraph below takes the same pair for a different destination.
     */
    fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * With both defaults, a call with no arguments passes false and 0 to NavGraphDirections.
     */
    fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

    fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()

    /**
     * source is a plain Int with no default, while subscriptionExpired defaults to false.
     */
    fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
        subscriptionExpired)

    fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
