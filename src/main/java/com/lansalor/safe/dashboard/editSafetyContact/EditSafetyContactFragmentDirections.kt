/*
 * Builds navigation actions for the edit-safety-contact screen by forwarding each call, with its
 * arguments in the same order, to the matching NavGraphDirections function. The class only gathers
 * graph-wide actions under this screen's name. It adds no logic beyond default values for some
 * optional parameters. Callers pass the returned value to the navigation controller.
 */
package com.lansalor.safe.dashboard.editSafetyContact

import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor blocks instances, so every action is reached through the companion
 * functions.
 */
class EditSafetyContactFragmentDirections private constructor() {

    companion object {

        fun actionToHomePage() = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety() = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String) = NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety() = NavGraphDirections.actionToCarSafety()

        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload) =
            NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int) = NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * The four strings are nullable and forwarded unchanged. Omitting shouldRecord sends true,
         * so a caller that wants no recording must pass false.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ) = NavGraphDirections.actionToExistingAlarm(
            alertId,
            alarmForUserID,
            latitude,
            longitude,
            name,
            shouldRecord
        )

        fun actionToAlarmCanceled(alarmPersonName: String?) = NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        /**
         * daysRemaining goes through as given, with no range check here, so zero or negative
         * counts reach the destination unchanged.
         */
        fun actionToSubscriptionExpiration(daysRemaining: Int) =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three texts default to null, so actionToSubscriptionStarted() with no arguments
         * forwards (null, null, null).
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ) =
            NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)

        fun actionToCrashDetection() = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint() = NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet() = NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String) = NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String) = NavGraphDirections.actionToMemberOffline(memberId)


        /**
         * This takes the same path-and-checksum pair as actionToFirmwareUpdateGraph, but it
         * targets a different NavGraphDirections action.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String) =
            NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay() =
            NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String) =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * The call uses named arguments, so each value matches its target parameter by name, not
         * by position. With no arguments it forwards false and 0.
         */
        fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int = 0) =
            NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired = settingsAccessRequired, requestCode = requestCode)

        fun actionToEnableLocation() = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth() = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications() = NavGraphDirections.actionToEnableNotifications()

        /**
         * subscriptionExpired defaults to false, so a call such as
         * actionTopBarFragmentToDispatchHelpFragment(2) forwards (2, false).
         */
        fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean = false) =
            NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph() = NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog() = NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog() = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
