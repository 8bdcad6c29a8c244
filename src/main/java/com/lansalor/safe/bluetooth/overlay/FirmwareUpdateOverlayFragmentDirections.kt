/*
 * Gathers the navigation actions that can start from the firmware update overlay in one object
 * that cannot be instantiated. Each function in its companion forwards its arguments unchanged to
 * the same-named function on NavGraphDirections and returns that NavDirections as is. Destinations
 * and argument packing therefore live in NavGraphDirections, and this class adds only Kotlin
 * default values for some parameters. Because the private constructor blocks instances, callers
 * use only the companion functions.
 */
package com.lansalor.safe.bluetooth.overlay

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

class FirmwareUpdateOverlayFragmentDirections private constructor() {
  companion object {
    /**
     * Actions without parameters pass through directly, so their result is exactly what
     * NavGraphDirections returns.
     */
    fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
        NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * The nullable strings are forwarded as given, null included, and shouldRecord is true when
     * the caller leaves it out.
     */
    fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)

    fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three parameters default to null, so a call with no arguments forwards three nulls.
     */
    fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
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
     * Takes the same path and checksum pair that the overlay carries.
     */
    fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    /**
     * Gives the same result as the direct NavGraphDirections call that the overlay's confirm
     * button makes, since it only forwards its arguments.
     */
    fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * For example, calling it with no arguments forwards settingsAccessRequired false and
     * requestCode 0.
     */
    fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int =
        0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

    fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * source has no default and must always be given, while subscriptionExpired defaults to false.
     */
    fun actionTopBarFragmentToDispatchHelpFragment(
      source: Int,
      subscriptionExpired: Boolean = false
    ): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
