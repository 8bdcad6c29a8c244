/*
 * Lists the navigation actions that can be taken from the subscription-started screen. Each
 * function passes its arguments unchanged and in the same order to the function of the same name
 * on NavGraphDirections, and returns the NavDirections that call builds. The private constructor
 * leaves the companion functions as the only way to use it. Defaults declared here apply only when
 * a caller omits the argument.
 */
package com.lansalor.safe.dashboard.subscriptionStarted

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

public class SubscriptionStartedFragmentDirections private constructor() {
  public companion object {
    public fun actionToHomePage(): NavDirections =
        NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections =
        NavGraphDirections.actionToFamilySafety()

    /**
     * memberId must be non-null; an empty string is not checked here.
     */
    public fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections =
        NavGraphDirections.actionToCarSafety()

    /**
     * Both arguments are non-null, so a caller needs an AlertPayload before it can navigate.
     */
    public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections
        = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    /**
     * serviceType is passed as given, with no range check.
     */
    public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * The five strings are nullable and have no defaults, so each must be named or passed. If
     * shouldRecord is omitted, it is passed as true.
     */
    public fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true,
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(
        alertId,
        alarmForUserID,
        latitude,
        longitude,
        name,
        shouldRecord
    )

    public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * Takes the same three optional values, in the same order, as SubscriptionStartedFragmentArgs.
     * A call with no arguments passes three nulls.
     */
    public fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null,
    ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(
        subscriptionTitle,
        subscriptionDescription,
        trialStartType
    )

    public fun actionToCrashDetection(): NavDirections =
        NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    /**
     * This action and actionToMemberOffline take the same single non-null memberId.
     */
    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    /**
     * Same parameters as actionToFirmwareUpdateGraph. The path and checksum are passed in the same
     * order, so swapping them here would swap them at the destination.
     */
    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
        NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * Each default applies on its own; a call with no arguments passes false and 0.
     */
    public fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    public fun actionToEnableLocation(): NavDirections =
        NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections =
        NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * source has no default and must always be given; subscriptionExpired defaults to false.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    /**
     * Like the other actions without parameters, it passes no arguments and only forwards the
     * call.
     */
    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
