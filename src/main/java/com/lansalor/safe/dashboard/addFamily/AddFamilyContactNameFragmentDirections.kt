/*
 * Builds the navigation actions that can be taken from the add-family contact-name screen. A
 * private data class carries a ContactEntity and packs it into a Bundle only when its arguments
 * are read. The companion functions all return the NavDirections interface. One of them wraps that
 * class. Every other function forwards its parameters unchanged to NavGraphDirections for app-wide
 * destinations. The caller hands the result to a navigate call, which reads actionId and arguments
 * to move to the target screen.
 */
package com.lansalor.safe.dashboard.addFamily

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import java.io.Serializable

/**
 * NavDirections accessors for com.lansalor.safe.dashboard.addFamily
 */
class AddFamilyContactNameFragmentDirections private constructor() {

    /**
     * Because this is a data class, two instances holding equal ContactEntity values compare equal
     * and share a hash code.
     */
    private data class ActionAddFamilyContactNameFragmentToAddFamilyTrackingSettingsFragment(
        val contactEntity: ContactEntity
    ) : NavDirections {
        /**
         * This resource id names the action in the navigation graph, and the graph decides the
         * destination and back-stack behaviour.
         */
        override val actionId: Int =
            R.id.action_addFamilyContactNameFragment_to_addFamilyTrackingSettingsFragment

        /**
         * The getter builds a fresh Bundle on every read, so nothing is cached and later changes
         * to mutable state inside contactEntity show up in the next read.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check is made on the declared class, not on the instance, so the same branch
                // is taken on every call. Parcelable is tried before Serializable, so a type
                // implementing both is stored as a Parcelable.
                if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    result.putParcelable("contactEntity", this.contactEntity as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    // The value is stored under the same "contactEntity" key as in the Parcelable
                    // branch, so the receiving screen reads one key either way.
                    result.putSerializable("contactEntity", this.contactEntity as Serializable)
                } else {
                    // This failure surfaces only when arguments is read during navigation, not
                    // when the action is created.
                    throw UnsupportedOperationException(ContactEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * The declared return type is NavDirections, which keeps the private class hidden from
         * callers.
         */
        fun actionAddFamilyContactNameFragmentToAddFamilyTrackingSettingsFragment(
            contactEntity: ContactEntity
        ): NavDirections =
            ActionAddFamilyContactNameFragmentToAddFamilyTrackingSettingsFragment(contactEntity)

        /**
         * This and every function below only forward to NavGraphDirections, so their destinations
         * and bundles are defined there.
         */
        fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()
        fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()
        fun actionToMemberDetails(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()
        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
            NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int): NavDirections =
            NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * The shouldRecord default of true is applied here. A caller who leaves it out always
         * forwards true, whatever default NavGraphDirections declares.
         */
        fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ):
                NavDirections = NavGraphDirections.actionToExistingAlarm(
            alertId, alarmForUserID, latitude, longitude, name,
            shouldRecord
        )

        fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
            NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
            NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three texts default to null here and are passed through as given.
         */
        fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections =
            NavGraphDirections.actionToSubscriptionStarted(
                subscriptionTitle,
                subscriptionDescription, trialStartType
            )

        fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()
        fun actionToSafetyContactsHint(): NavDirections =
            NavGraphDirections.actionToSafetyContactsHint()

        fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()
        fun actionToLocationDisabled(memberId: String): NavDirections =
            NavGraphDirections.actionToLocationDisabled(memberId)

        fun actionToMemberOffline(memberId: String): NavDirections =
            NavGraphDirections.actionToMemberOffline(memberId)

        fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        fun actionToButtonLowBatteryOverlay(): NavDirections =
            NavGraphDirections.actionToButtonLowBatteryOverlay()

        fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * When called with no arguments, this forwards false and a request code of 0.
         */
        fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections =
            NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()
        fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()
        fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()
        /**
         * When subscriptionExpired is left out, false is forwarded together with the source value.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(
            source: Int,
            subscriptionExpired: Boolean = false
        ): NavDirections =
            NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph(): NavDirections =
            NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog(): NavDirections =
            NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
            NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
