/*
 * Offers the navigation actions available from the dispatch help screen as companion functions,
 * each returning a NavDirections. Every function forwards its arguments unchanged, in the same
 * order, to the same-named function on NavGraphDirections and adds no logic or validation.
 * Defaults declared here apply before forwarding: shouldRecord true, the three subscription texts
 * null, settingsAccessRequired false, requestCode 0 and subscriptionExpired false. A caller that
 * omits one of these arguments therefore sends that value onward.
 */
package com.lansalor.safe.dashboard.dispatchHelp

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class DispatchHelpFragmentDirections private constructor() {

    companion object {
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

        /**
         * memberId is forwarded as given, and no empty or malformed check happens here.
         */
        fun actionToMemberDetails(memberId: String): NavDirections = NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        /**
         * The check-in action string travels together with the AlertPayload object, both
         * unchanged.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
            NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections = NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * All five strings may be null. shouldRecord defaults to true, so omitting it requests
         * recording.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections = NavGraphDirections.actionToExistingAlarm(
            alertId,
            alarmForUserID,
            latitude,
            longitude,
            name,
            shouldRecord
        )

        /**
         * A null alarmPersonName is accepted and forwarded as null.
         */
        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
            NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        /**
         * daysRemaining has no range check, so values such as 0 or -1 pass through as they are.
         */
        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * Called with no arguments, this forwards (null, null, null).
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections =
            NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String): NavDirections = NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections = NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * The same path and md5Sum pair is also accepted by actionToFirmwareUpdateGraph, which
         * forwards to a different action.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections = NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * Called with no arguments, this forwards (false, 0).
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()

        /**
         * Mirrors DispatchHelpFragmentArgs: source is required and subscriptionExpired defaults to
         * false, as it does there.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean = false): NavDirections =
            NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections = NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog(): NavDirections = NavGraphDirections.actionGlobalSafetyAddContactDialog()

        /**
         * Takes no arguments, like the other parameterless actions, and simply returns the shared
         * graph's action.
         */
        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
