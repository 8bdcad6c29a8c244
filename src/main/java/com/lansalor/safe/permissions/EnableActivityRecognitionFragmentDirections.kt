/*
 * Provides the navigation actions available from EnableActivityRecognitionFragment as factory
 * functions that return NavDirections. Each function passes its arguments unchanged to the
 * same-named function on NavGraphDirections, so destinations, argument keys and graph-level
 * defaults are all defined there. Callers pick a function and hand the result to a NavController.
 */
package com.lansalor.safe.permissions

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor prevents instances; everything is reached through the companion.
 */
public class EnableActivityRecognitionFragmentDirections private constructor() {
    public companion object {
        public fun actionToHomePage(): NavDirections =
            NavGraphDirections.actionToHomePage()

        public fun actionToFamilySafety(): NavDirections =
            NavGraphDirections.actionToFamilySafety()

        /**
         * memberId is non-null here, so a caller holding a nullable id must resolve it before
         * calling.
         */
        public fun actionToMemberDetails(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberDetails(memberId)

        public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload):
                NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        /**
         * serviceType is forwarded as is, with no range check in this class.
         */
        public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
            NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * Every String parameter is nullable, and nulls are forwarded untouched. Omitting
         * shouldRecord passes true.
         */
        public fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID,
                latitude, longitude, name, shouldRecord)

        public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
            NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three parameters default to null, so actionToSubscriptionStarted() forwards three
         * nulls.
         */
        public fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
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
         * Takes the same two String parameters as actionToFirmwareUpdateGraph but targets a
         * different action. Swapping updateFilePath and md5Sum would still compile, since both are
         * String.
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
         * Its parameters become EnableActivityRecognitionFragmentArgs. For example,
         * actionToEnableActivityRecognition(requestCode = 11) makes the fragment show the car
         * crash description with a Continue button.
         */
        public fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired,
                requestCode)

        public fun actionToEnableLocation(): NavDirections =
            NavGraphDirections.actionToEnableLocation()

        public fun actionToEnableBluetooth(): NavDirections =
            NavGraphDirections.actionToEnableBluetooth()

        public fun actionToEnableNotifications(): NavDirections =
            NavGraphDirections.actionToEnableNotifications()

        /**
         * Omitting subscriptionExpired forwards false; source is passed through unchecked.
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
