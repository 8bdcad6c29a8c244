/*
 * Builds the navigation actions that can be taken from the add-family tracking settings screen,
 * each as a NavDirections value. One action is defined here and leads to the add-family screen.
 * Every other action hands its arguments, after any defaults are filled in, to the matching
 * NavGraphDirections function. No state is kept between calls, so the functions can be called in
 * any order.
 */
package com.lansalor.safe.dashboard.addFamily

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

/**
 * The private constructor blocks creating instances, so the actions are reached only through the
 * companion object, for example AddFamilyTrackingSettingsFragmentDirections.actionToHomePage().
 */
class AddFamilyTrackingSettingsFragmentDirections private constructor() {
    companion object {
        /**
         * This is the only action defined locally. It takes no arguments, so an
         * ActionOnlyNavDirections holding just the action id is enough.
         */
        fun actionAddFamilyTrackingSettingsFragmentToAddFamilyFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_addFamilyTrackingSettingsFragment_to_addFamilyFragment)

        /**
         * From here on, each function passes its arguments unchanged to the NavGraphDirections
         * function of the same name. Any change to a global action's arguments must be made in
         * both places.
         */
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

        /**
         * The member id passes through unchecked, so an empty string is forwarded as it is.
         */
        fun actionToMemberDetails(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
                NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
                NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * Any of the five nullable strings may be null and is forwarded as null. If the caller
         * leaves out shouldRecord, it is true here before it is forwarded.
         */
        fun actionToExistingAlarm(
                alertId: String?,
                alarmForUserID: String?,
                latitude: String?,
                longitude: String?,
                name: String?,
                shouldRecord: Boolean = true
        ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID,
                latitude, longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
                NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
                NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three parameters default to null, so a call with no arguments forwards three nulls.
         */
        fun actionToSubscriptionStarted(
                subscriptionTitle: String? = null,
                subscriptionDescription: String? = null,
                trialStartType: String? = null
        ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle,
                subscriptionDescription, trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections =
                NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String): NavDirections =
                NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections =
                NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * The file path and checksum are forwarded together in the same order as the firmware
         * update graph action below.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
                NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
                NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
                NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * The defaults, false and 0, are filled in here. A call with no arguments forwards
         * settingsAccessRequired=false and requestCode=0.
         */
        fun actionToEnableActivityRecognition(
                settingsAccessRequired: Boolean = false,
                requestCode: Int = 0
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(
                settingsAccessRequired, requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections =
                NavGraphDirections.actionToEnableNotifications()

        /**
         * subscriptionExpired is false unless the caller passes it, while source must always be
         * given.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
                source: Int,
                subscriptionExpired: Boolean = false
        ): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
                subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections =
                NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog(): NavDirections =
                NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
                NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
