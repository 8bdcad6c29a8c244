/*
 * Builds the navigation actions that lead away from the family settings screen. Most companion
 * functions forward their arguments unchanged to the shared NavGraphDirections factory for
 * graph-wide destinations. The one screen-specific action, to tracking settings, is built here as
 * a private NavDirections data class. That class packs its three fields into a Bundle under fixed
 * string keys, so the receiving screen must read those same keys. The private constructor leaves
 * the companion functions as the only entry point.
 */
package com.lansalor.safe.dashboard.familySettings

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

class FamilySettingsFragmentDirections private constructor() {
    /**
     * Being a data class, two instances with the same user id and flags compare equal. Being
     * private, it can only be created through the companion factory below.
     */
    private data class ActionFamilySettingsFragmentToTrackingSettingsFragment(
        val userId: String,
        val isUserInvited: Boolean,
        val isLiveTracked: Boolean
    ) : NavDirections {
        /**
         * Resource id of the navigation action that the navigation controller follows when it is
         * given this object.
         */
        override val actionId: Int = R.id.action_familySettingsFragment_to_trackingSettingsFragment

        override val arguments: Bundle
            get() {
                // A fresh Bundle is built on every read of arguments, so changing one returned
                // bundle does not affect later reads.
                val result = Bundle()
                // The user id is stored as a string and the two flags as booleans. A reader
                // calling getBoolean on a missing key would get false.
                result.putString("userId", this.userId)
                result.putBoolean("isUserInvited", this.isUserInvited)
                result.putBoolean("isLiveTracked", this.isLiveTracked)
                return result
            }
    }

    companion object {
        fun actionToHomePage() = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety() = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String) = NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety() = NavGraphDirections.actionToCarSafety()

        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload) = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int) = NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * Every id, coordinate and name argument is nullable and forwarded as given; shouldRecord
         * is true when the caller omits it.
         */
        fun actionToExistingAlarm(alertId: String?, alarmForUserID: String?, latitude: String?, longitude: String?, name: String?, shouldRecord: Boolean = true) = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?) = NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int) = NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three texts default to null, so this action can be built with no arguments at all.
         */
        fun actionToSubscriptionStarted(subscriptionTitle: String? = null, subscriptionDescription: String? = null, trialStartType: String? = null) = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)

        fun actionToCrashDetection() = NavGraphDirections.actionToCrashDetection()

        fun actionToSafetyContactsHint() = NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet() = NavGraphDirections.actionToYourAllSet()

        fun actionToLocationDisabled(memberId: String) = NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String) = NavGraphDirections.actionToMemberOffline(memberId)

        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String) = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay() = NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String) = NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * When omitted, settingsAccessRequired is false and requestCode is 0.
         */
        fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int = 0) = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation() = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth() = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications() = NavGraphDirections.actionToEnableNotifications()

        /**
         * subscriptionExpired is false unless the caller passes it.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean = false) = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph() = NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog() = NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog() = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()

        /**
         * Returns the public NavDirections type, which hides the private class. For example,
         * ("u1", false, true) yields a bundle with userId "u1", isUserInvited false and
         * isLiveTracked true.
         */
        fun actionFamilySettingsFragmentToTrackingSettingsFragment(userId: String, isUserInvited: Boolean, isLiveTracked: Boolean): NavDirections = ActionFamilySettingsFragmentToTrackingSettingsFragment(userId, isUserInvited, isLiveTracked)
    }
}
