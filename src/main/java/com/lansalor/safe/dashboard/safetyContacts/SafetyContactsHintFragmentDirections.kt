/*
 * Gives the safety contacts hint screen the app-wide navigation actions. Every companion function
 * forwards its arguments unchanged to the function of the same name on NavGraphDirections and
 * returns the NavDirections built there. The private constructor leaves the companion as the only
 * way in. Defaults declared here are passed on explicitly whenever a caller omits an argument.
 * These are shouldRecord true, the subscription strings null, the activity-recognition values
 * false and 0, and subscriptionExpired false.
 */
package com.lansalor.safe.dashboard.safetyContacts

import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections

class SafetyContactsHintFragmentDirections private constructor() {
    companion object {
        fun actionToHomePage(): NavDirections {
            return NavGraphDirections.actionToHomePage()
        }

        fun actionToFamilySafety(): NavDirections {
            return NavGraphDirections.actionToFamilySafety()
        }

        /**
         * memberId is passed on as given. No check for empty text happens here.
         */
        fun actionToMemberDetails(memberId: String): NavDirections {
            return NavGraphDirections.actionToMemberDetails(memberId)
        }

        fun actionToCarSafety(): NavDirections {
            return NavGraphDirections.actionToCarSafety()
        }

        /**
         * The same AlertPayload instance the caller supplies is handed on together with
         * checkInAction.
         */
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections {
            return NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)
        }

        fun actionToSwipeDispatch(serviceType: Int): NavDirections {
            return NavGraphDirections.actionToSwipeDispatch(serviceType)
        }

        /**
         * All five string fields may be null. Only shouldRecord has a default, so a call that
         * omits it still sends true.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections {
            return NavGraphDirections.actionToExistingAlarm(
                alertId,
                alarmForUserID,
                latitude,
                longitude,
                name,
                shouldRecord
            )
        }

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections {
            return NavGraphDirections.actionToAlarmCanceled(alarmPersonName)
        }

        /**
         * No range check is made, so a daysRemaining of zero or a negative value reaches the
         * destination unchanged.
         */
        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections {
            return NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)
        }

        /**
         * All three arguments default to null, so a call with none sends three nulls.
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections {
            return NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription, trialStartType)
        }

        fun actionToCrashDetection(): NavDirections {
            return NavGraphDirections.actionToCrashDetection()
        }

        fun actionToSafetyContactsHint(): NavDirections {
            return NavGraphDirections.actionToSafetyContactsHint()
        }

        fun actionToYourAllSet(): NavDirections {
            return NavGraphDirections.actionToYourAllSet()
        }

        /**
         * Forwards memberId unchanged, the same as actionToMemberOffline below.
         */
        fun actionToLocationDisabled(memberId: String): NavDirections {
            return NavGraphDirections.actionToLocationDisabled(memberId)
        }

        fun actionToMemberOffline(memberId: String): NavDirections {
            return NavGraphDirections.actionToMemberOffline(memberId)
        }

        /**
         * The path comes first and the checksum second, the same order actionToFirmwareUpdateGraph
         * uses. Swapping the two strings would not be caught, since both are plain String.
         */
        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections {
            return NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)
        }

        fun actionToButtonLowBatteryOverlay(): NavDirections {
            return NavGraphDirections.actionToButtonLowBatteryOverlay()
        }

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections {
            return NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)
        }

        /**
         * A call with no arguments sends false and 0.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections {
            return NavGraphDirections.actionToEnableActivityRecognition(
                settingsAccessRequired,
                requestCode
            )
        }

        fun actionToEnableLocation(): NavDirections {
            return NavGraphDirections.actionToEnableLocation()
        }

        fun actionToEnableBluetooth(): NavDirections {
            return NavGraphDirections.actionToEnableBluetooth()
        }

        fun actionToEnableNotifications(): NavDirections {
            return NavGraphDirections.actionToEnableNotifications()
        }

        /**
         * source has no default and must always be given, while subscriptionExpired falls back to
         * false.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
            source: Int,
            subscriptionExpired: Boolean = false
        ): NavDirections {
            return NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(
                source,
                subscriptionExpired
            )
        }

        fun actionTopBarFragmentToProfileGraph(): NavDirections {
            return NavGraphDirections.actionTopBarFragmentToProfileGraph()
        }

        /**
         * Takes no arguments and passes none on, unlike the edit action in
         * SafetyContactsFragmentDirections, which carries a ContactEntity.
         */
        fun actionGlobalSafetyAddContactDialog(): NavDirections {
            return NavGraphDirections.actionGlobalSafetyAddContactDialog()
        }

        /**
         * Like the other no-argument actions, this returns whatever NavGraphDirections builds,
         * without adding anything.
         */
        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections {
            return NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
        }
    }
}
