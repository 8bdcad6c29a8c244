/*
 * Navigation factories for the enable-notifications screen. The companion mirrors the function set
 * and defaults of the other permission Directions classes and forwards each call's arguments
 * unchanged to NavGraphDirections, returning its NavDirections. It holds no state, validates
 * nothing, and each function is independent of the others.
 */
package com.lansalor.safe.permissions

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor means the class is reached only through its companion, for example
 * EnableNotificationsFragmentDirections.actionToYourAllSet().
 */
class EnableNotificationsFragmentDirections private constructor() {
  public companion object {
    public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    public
        fun actionToMemberDetails(memberId: kotlin.String): NavDirections = NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    /**
     * checkInAction and payload are both non-null and forwarded as given; the AlertPayload object
     * itself is passed along, not its fields.
     */
    public
        fun actionToCheckInOverlay(checkInAction: kotlin.String, payload: AlertPayload): NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    /**
     * serviceType is an Int forwarded as is, and no range is enforced here.
     */
    public fun actionToSwipeDispatch(serviceType: kotlin.Int): NavDirections = NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * Positional order matters: alertId, alarmForUserID, latitude, longitude, name, then
     * shouldRecord, which defaults to true. All the strings may be null and are not checked.
     */
    public
        fun actionToExistingAlarm(
        alertId: kotlin.String?,
        alarmForUserID: kotlin.String?,
        latitude: kotlin.String?,
        longitude: kotlin.String?,
        name: kotlin.String?,
        shouldRecord: kotlin.Boolean = true,
    ): NavDirections =  NavGraphDirections.actionToExistingAlarm(
        alertId, alarmForUserID, latitude, longitude, name, shouldRecord)

    public
        fun actionToAlarmCanceled(alarmPersonName: kotlin.String?): NavDirections = NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    public
        fun actionToSubscriptionExpiration(daysRemaining: kotlin.Int): NavDirections = NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * With no arguments this forwards three nulls, and passing subscriptionTitle alone forwards
     * (title, null, null).
     */
    public
        fun actionToSubscriptionStarted(
        subscriptionTitle: kotlin.String? = null,
        subscriptionDescription: kotlin.String? = null,
        trialStartType: kotlin.String? = null,
    ): NavDirections =  NavGraphDirections.actionToSubscriptionStarted(
        subscriptionTitle, subscriptionDescription, trialStartType)

    public fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public
        fun actionToLocationDisabled(memberId: kotlin.String): NavDirections = NavGraphDirections.actionToLocationDisabled(memberId)

    public
        fun actionToMemberOffline(memberId: kotlin.String): NavDirections = NavGraphDirections.actionToMemberOffline(memberId)

    public
        fun actionToFirmwareUpdateOverlay(updateFilePath: kotlin.String, md5Sum: kotlin.String): NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public
        fun actionToButtonLowBatteryOverlay(): NavDirections = NavGraphDirections.actionToButtonLowBatteryOverlay()

    public
        fun actionToFirmwareUpdateGraph(updateFilePath: kotlin.String, md5Sum: kotlin.String): NavDirections = NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * Both parameters have defaults, false and 0, so actionToEnableActivityRecognition(true)
     * forwards (true, 0).
     */
    public
        fun actionToEnableActivityRecognition(settingsAccessRequired: kotlin.Boolean = false,
        requestCode: kotlin.Int = 0): NavDirections =  NavGraphDirections.actionToEnableActivityRecognition(
        settingsAccessRequired, requestCode)

    public fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()

    /**
     * Only subscriptionExpired has a default, which is false. source is an Int with no range check
     * here, so actionTopBarFragmentToDispatchHelpFragment(1, true) forwards (1, true).
     */
    public
        fun actionTopBarFragmentToDispatchHelpFragment(source: kotlin.Int,
        subscriptionExpired: kotlin.Boolean = false): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
        subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections = NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections = NavGraphDirections.actionGlobalSafetyAddContactDialog()

    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
