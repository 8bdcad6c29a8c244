/*
 * Provides the navigation actions reachable from the trial-days dialog. Each function passes its
 * arguments unchanged to the function of the same name on NavGraphDirections and returns the
 * NavDirections it builds: an action id together with its arguments, ready for
 * NavController.navigate. The private constructor means the class is used only through its
 * companion functions. Default values written here apply when a caller leaves an argument out.
 */
package com.lansalor.safe.dashboard.subscriptionExpiration

import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * Cannot be instantiated; call the functions as TrialDaysRemainingFragmentDirections.actionToX().
 */
class TrialDaysRemainingFragmentDirections private constructor() {
    companion object {
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        /**
         * Both arguments are required and non-null, and the payload is passed on as given.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
                NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
                NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * Every identifying and location value may be null and is passed on as is; shouldRecord is
         * true unless the caller sets it.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
                NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        /**
         * daysRemaining is not checked here, so zero or negative values reach the destination
         * unchanged.
         */
        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
                NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three strings default to null, so a call with no arguments is valid.
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String): NavDirections =
                NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * Takes the same parameters as actionToFirmwareUpdateGraph below but leads to a different
         * action, so pick the one that matches the destination you need.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
                NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
                NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
                NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * If left out, settingsAccessRequired is false and requestCode is 0.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections =
                NavGraphDirections.actionToEnableNotifications()

        /**
         * source is required, and subscriptionExpired is false unless given.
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
