/*
 * Exposes the navigation actions reachable from the add-contact name screen. Each function in the
 * companion forwards its arguments unchanged to the function of the same name on
 * NavGraphDirections and returns the resulting NavDirections. None of these actions is tied to
 * this screen; all come from the graph-wide set. A change to a graph-wide action's parameters must
 * therefore be mirrored in its forwarding function here.
 */
package com.lansalor.safe.dashboard.addContact

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor leaves the companion functions as the only entry point, so the class is
 * never instantiated.
 */
class AddSafetyContactNameFragmentDirections private constructor() {
    companion object {
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections =
                NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        /**
         * The action string and the AlertPayload are both forwarded without any checks.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
                NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
                NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * All five strings are nullable and are passed through as given. shouldRecord defaults to
         * true, so a caller that omits it forwards true.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections =
                NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
                        longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
                NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
                NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * Every parameter defaults to null, so actionToSubscriptionStarted() with no arguments
         * forwards three nulls.
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(
                subscriptionTitle,
                subscriptionDescription, trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections =
                NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections =
                NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String): NavDirections =
                NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * Takes a file path and an md5Sum string and forwards both unchanged.
         * actionToFirmwareUpdateGraph below takes the same pair, so the overlay action and the
         * graph action receive identical inputs.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
                NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
                NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
                NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * When a caller passes neither argument, settingsAccessRequired is false and requestCode
         * is 0.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections =
                NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired,
                        requestCode)

        fun actionToEnableLocation(): NavDirections =
                NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections =
                NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections =
                NavGraphDirections.actionToEnableNotifications()

        /**
         * Only source is required; subscriptionExpired falls back to false.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
            source: Int,
            subscriptionExpired: Boolean = false
        ): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
                subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections =
                NavGraphDirections.actionTopBarFragmentToProfileGraph()

        /**
         * This action and the next take no arguments, like the enable-permission actions above
         * them.
         */
        fun actionGlobalSafetyAddContactDialog(): NavDirections =
                NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
                NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
