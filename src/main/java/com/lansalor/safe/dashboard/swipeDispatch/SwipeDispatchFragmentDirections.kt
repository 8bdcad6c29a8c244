/*
 * Gives the swipe-dispatch screen its named navigation actions while holding no state of its own.
 * Every function passes its arguments unchanged to the function of the same name on
 * NavGraphDirections and returns the NavDirections that call builds. The destinations cover home,
 * family and car safety, alarms, subscriptions, firmware, permission prompts and dialogs. Default
 * parameter values written here are always passed on explicitly, so they take effect for callers
 * of this object whatever defaults NavGraphDirections itself declares.
 */
package com.lansalor.safe.dashboard.swipeDispatch

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor prevents instances, so the actions can only be reached through the
 * companion object.
 */
class SwipeDispatchFragmentDirections private constructor() {
    companion object {
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String): NavDirections = NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload):
                NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        /**
         * Leads back to this same screen. The serviceType passed here is the argument that
         * SwipeDispatchFragmentArgs requires with no default, so it must always be supplied.
         */
        fun actionToSwipeDispatch(serviceType: Int): NavDirections = NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * All five strings may be null and are passed through unchanged. shouldRecord is sent as
         * true unless the caller explicitly passes false.
         */
        fun actionToExistingAlarm(alertId: String?, alarmForUserID: String?, latitude: String?, longitude: String?, name: String?, shouldRecord: Boolean = true): NavDirections =
                NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections = NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections = NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * Calling this with no arguments forwards three nulls, so any of the three texts can be
         * left out independently.
         */
        fun actionToSubscriptionStarted(subscriptionTitle: String? = null, subscriptionDescription: String? = null, trialStartType: String? = null): NavDirections =
                NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()
        fun actionToLocationDisabled(memberId: String): NavDirections =
            NavGraphDirections.actionToLocationDisabled(memberId)
        fun actionToMemberOffline(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * The overlay and graph variants both take the same path and md5Sum pair and differ only
         * in which NavGraphDirections action they call.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
            NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * Calling this with no arguments forwards settingsAccessRequired = false and requestCode =
         * 0.
         */
        fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int = 0): NavDirections =
            NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()

        /**
         * source must be given, while subscriptionExpired falls back to false when omitted.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
                                                       subscriptionExpired: Boolean = false): NavDirections =
            NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections =
            NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog(): NavDirections =
            NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
            NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
