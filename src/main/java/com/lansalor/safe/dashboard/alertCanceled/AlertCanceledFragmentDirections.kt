/*
 * Lists the navigation actions that can be started from the alert-cancelled screen. Each function
 * forwards its arguments unchanged to the action of the same name on NavGraphDirections, so every
 * target is an action defined for the whole graph rather than one local to this screen. The class
 * cannot be instantiated, and callers use the companion functions only. Default argument values
 * are declared here, so a caller gets them without passing every parameter.
 */
package com.lansalor.safe.dashboard.alertCanceled

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor leaves the companion as the only way in.
 */
public class AlertCanceledFragmentDirections private constructor() {
    public companion object {
        public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        public fun actionToFamilySafety(): NavDirections = 
                NavGraphDirections.actionToFamilySafety()

        /**
         * memberId is a non-null String, as it is in actionToLocationDisabled and
         * actionToMemberOffline.
         */
        public fun actionToMemberDetails(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberDetails(memberId)

        public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        /**
         * Takes the check-in action as a String together with an AlertPayload, and passes both on
         * in this order.
         */
        public fun actionToCheckInOverlay(
            checkInAction: String,
            payload: AlertPayload,
        ): NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
                NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * All location and identity arguments are nullable and passed through as given, and
         * recording is on unless shouldRecord is false.
         */
        public fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true,
        ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID,
                latitude, longitude, name, shouldRecord)

        /**
         * Takes the nullable alarmPersonName that AlertCanceledFragment uses for its message.
         * Passing null or "" there produces the wording for the signed-in user.
         */
        public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
                NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
                NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three texts default to null, so actionToSubscriptionStarted() with no arguments is
         * valid.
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
         * Takes the same path and checksum pair as actionToFirmwareUpdateGraph; this one targets
         * the overlay action, the other the graph action.
         */
        public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
                NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath,
                md5Sum)

        public fun actionToButtonLowBatteryOverlay(): NavDirections = 
                NavGraphDirections.actionToButtonLowBatteryOverlay()

        public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String):
                NavDirections = NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath,
                md5Sum)

        /**
         * Calling it with no arguments means no settings access is required and the request code
         * is 0.
         */
        public fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0,
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired,
                requestCode)

        public fun actionToEnableLocation(): NavDirections = 
                NavGraphDirections.actionToEnableLocation()

        public fun actionToEnableBluetooth(): NavDirections = 
                NavGraphDirections.actionToEnableBluetooth()

        public fun actionToEnableNotifications(): NavDirections = 
                NavGraphDirections.actionToEnableNotifications()

        /**
         * Source is required, and subscriptionExpired defaults to false.
         */
        public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
                subscriptionExpired: Boolean = false): NavDirections =
                NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        public fun actionTopBarFragmentToProfileGraph(): NavDirections = 
                NavGraphDirections.actionTopBarFragmentToProfileGraph()

        public fun actionGlobalSafetyAddContactDialog(): NavDirections =
                NavGraphDirections.actionGlobalSafetyAddContactDialog()

        public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
                NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
