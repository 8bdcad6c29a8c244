/*
 * Builds NavDirections for leaving the location-disabled dialog. Each factory passes its arguments
 * unchanged to the NavGraphDirections function of the same name, so the targets and argument rules
 * live in the navigation graph. Callers can therefore pick any of these destinations from this
 * screen by one call on the companion, with Kotlin default values filling the arguments they leave
 * out.
 */
package com.lansalor.safe.dashboard.locationDisabled

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor means the class is never instantiated; callers use only the companion
 * functions.
 */
class LocationDisabledFragmentDirections private constructor() {
    companion object {
        /**
         * The destinations that take no arguments just return whatever the graph-level factory
         * builds.
         */
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

        /**
         * The payload is passed to NavGraphDirections unchanged, so whatever the graph requires of
         * an AlertPayload argument applies to it.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload):
                NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction,
                payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
            NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * The five strings may be null, and shouldRecord is true unless the caller passes false.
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

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
            NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        /**
         * daysRemaining is passed on unchanged, with no range check here, so zero or a negative
         * count reaches the destination as it is.
         */
        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three values default to null, so actionToSubscriptionStarted() with no arguments is
         * a valid call.
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null,
        ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
            trialStartType)

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint(): NavDirections =
            NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

        /**
         * memberId is the value that LocationDisabledFragmentArgs later reads back under
         * "member_id", so a call from here opens another instance of this dialog for that member.
         */
        fun actionToLocationDisabled(memberId: String): NavDirections =
            NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberOffline(memberId)

        /**
         * This and actionToFirmwareUpdateGraph take the same path and checksum pair and differ
         * only in the graph function they call.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
            NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * Unless given, settingsAccessRequired is false and requestCode is 0.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired,
            requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections =
            NavGraphDirections.actionToEnableNotifications()

        /**
         * subscriptionExpired defaults to false, so callers pass only the source value in the
         * ordinary case.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
            source: Int,
            subscriptionExpired: Boolean = false
        ): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(
            source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections =
            NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog(): NavDirections =
            NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
            NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
