/*
 * Builds the NavDirections that the safety-add-contact dialog can follow. Nearly every function
 * forwards its arguments unchanged to the matching global action in NavGraphDirections. This lets
 * any global destination be reached from here under one class name. The last function is a local
 * action with no arguments, built directly from its resource id. Default parameter values here
 * mirror those passed through, so callers may omit them.
 */
package com.lansalor.safe.dashboard.safetyContacts

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

/**
 * The private constructor means only the companion functions are used, and no instance is ever
 * created.
 */
class SafetyAddContactDialogDirections private constructor() {
  companion object {
    fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()

    fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    /**
     * memberId is passed through as-is. It is non-null, so a member must be known before
     * navigating.
     */
    fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    /**
     * Both the check-in action string and the AlertPayload become arguments of the overlay
     * destination.
     */
    fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
        NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * Every location and identity field may be null. shouldRecord defaults to true, so omitting it
     * asks the alarm destination to record.
     */
    fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ): NavDirections =
        NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name,
            shouldRecord)

    fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three texts default to null, so a call with no arguments still produces a valid
     * direction.
     */
    fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
    ): NavDirections =
        NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
            trialStartType)

    fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

    fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

    fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    /**
     * This takes the same path and checksum pair as actionToFirmwareUpdateGraph. The two differ
     * only in which global action they resolve to.
     */
    fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * The defaults are false and 0. With no arguments the destination gets
     * settingsAccessRequired=false and requestCode=0.
     */
    fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

    fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * source is a required Int. subscriptionExpired defaults to false when the caller does not
     * know the subscription state.
     */
    fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    /**
     * No arguments are needed, so ActionOnlyNavDirections carries only the action id.
     * SafetyAddContactDialog uses this for its button.
     */
    fun actionSafetyAddContactDialogToAddSafetyContactFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_safetyAddContactDialog_to_addSafetyContactFragment)
  }
}
