/*
 * Gives the tracking settings screen a fixed set of navigation targets, each built by a companion
 * function that hands its arguments unchanged to the matching NavGraphDirections function. The
 * result is the NavDirections object that function returns. No state is held and the functions
 * need no call order. Where a default argument is declared here, it is passed on explicitly, so
 * callers that leave it out get the value written in this class.
 */
package com.lansalor.safe.dashboard.trackingSettings

import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

/**
 * The private constructor stops instances from being made, so every target is reached through the
 * companion functions.
 */
class TrackingSettingsFragmentDirections private constructor() {
    companion object {
        fun actionToHomePage(): NavDirections =
            NavGraphDirections.actionToHomePage()
    
        fun actionToFamilySafety(): NavDirections =
            NavGraphDirections.actionToFamilySafety()
    
        fun actionToMemberDetails(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberDetails(memberId)
    
        fun actionToCarSafety(): NavDirections =
            NavGraphDirections.actionToCarSafety()
    
        /**
         * The action string and the AlertPayload both go to the overlay action unchanged, with no
         * checks here.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload):
            NavDirections = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)
    
        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
            NavGraphDirections.actionToSwipeDispatch(serviceType)
    
        /**
         * Every location and identity argument is nullable and forwarded as given. shouldRecord
         * defaults to true and is always passed, so a call that leaves it out records.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true,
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
    
        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)
    
        /**
         * All three texts default to null, so callers can name only the ones they have. For
         * example, naming only trialStartType forwards (null, null, trialStartType).
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null,
        ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)
    
        fun actionToCrashDetection(): NavDirections =
            NavGraphDirections.actionToCrashDetection()
    
        fun actionToSafetyContactsHint(): NavDirections =
            NavGraphDirections.actionToSafetyContactsHint()
    
        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()
    
        fun actionToLocationDisabled(memberId: String): NavDirections =
            NavGraphDirections.actionToLocationDisabled(memberId)
    
        fun actionToMemberOffline(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberOffline(memberId)
    
        /**
         * The overlay and graph functions below take the same file path and MD5 checksum pair but
         * call different graph actions, so the choice depends on which destination the caller
         * needs.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
            NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)
    
        fun actionToButtonLowBatteryOverlay(): NavDirections =
            NavGraphDirections.actionToButtonLowBatteryOverlay()
        
        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * With no arguments this forwards (false, 0). A caller that needs settings access or a
         * specific request code must pass it explicitly.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0,
        ): NavDirections = NavGraphDirections.actionToEnableActivityRecognition(
            settingsAccessRequired,
            requestCode
        )

        fun actionToEnableLocation(): NavDirections =
            NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth(): NavDirections =
            NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications(): NavDirections =
            NavGraphDirections.actionToEnableNotifications()
        
        /**
         * source must always be given. subscriptionExpired is false unless the caller passes true.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
            source: Int,
            subscriptionExpired: Boolean = false,
        ): NavDirections =
          NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(
              source, subscriptionExpired)
        
        fun actionTopBarFragmentToProfileGraph(): NavDirections =
            NavGraphDirections.actionTopBarFragmentToProfileGraph()
     
        /**
         * This action and the next take no arguments and only return the graph's prebuilt
         * directions.
         */
        fun actionGlobalSafetyAddContactDialog(): NavDirections =
            NavGraphDirections.actionGlobalSafetyAddContactDialog()
        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
            NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
