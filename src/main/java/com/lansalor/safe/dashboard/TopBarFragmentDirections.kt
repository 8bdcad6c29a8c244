/*
 * Offers navigation actions for TopBarFragment as functions on a companion object. Each function
 * forwards its arguments unchanged, in the same order, to the same-named function on
 * NavGraphDirections and returns the NavDirections that function builds. No logic runs here beyond
 * supplying default argument values. These defaults apply only to calls made through this class,
 * not to direct calls on NavGraphDirections.
 */
package com.lansalor.safe.dashboard

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor prevents instances, so callers use TopBarFragmentDirections.actionX(...)
 * directly.
 */
class TopBarFragmentDirections private constructor() {
  companion object {
    public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    public fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload):
        NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * All identifying fields are nullable and forwarded as they are, and the coordinates travel as
     * strings; omitting shouldRecord sends true.
     */
    public fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true,
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)

    public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * Every parameter defaults to null, so a call with no arguments forwards three nulls.
     */
    public fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null,
    ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle,
        subscriptionDescription, trialStartType)

    public fun actionToCrashDetection(): NavDirections =
        NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    /**
     * Takes the same path-and-checksum pair as actionToFirmwareUpdateGraph and forwards it in the
     * same order.
     */
    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
        NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * With no arguments this forwards false and 0.
     */
    public fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    public fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections =
        NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * TopBarFragment.goToDispatch calls the NavGraphDirections version with a source of 1, 2, 3 or
     * -1; through this class, subscriptionExpired defaults to false.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
        subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
