/*
 * Builds the navigation actions that leave the car safety screen. Three actions belong to this
 * screen, and the rest forward to NavGraphDirections for actions shared across the graph. A caller
 * takes a NavDirections from a companion function and hands it to the navigation controller. Only
 * the edit-contact action carries an argument, and it is packed into a Bundle each time its
 * arguments are read.
 */
package com.lansalor.safe.dashboard.carSafety

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import java.io.Serializable

/**
 * The private constructor prevents instances, so every action is reached through the companion
 * functions.
 */
class CarSafetyFragmentDirections private constructor() {

    /**
     * As a data class, two directions holding equal contacts compare equal.
     */
    private data class ActionCarSafetyFragmentToEditSafetyContactFragment(val contact: ContactEntity) : NavDirections {
        @IdRes
        override val actionId: Int = R.id.action_carSafetyFragment_to_editSafetyContactFragment

        /**
         * The getter builds a fresh Bundle on every read. The "contact" key must match the
         * argument name the destination reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check runs on the declared class ContactEntity, not on the runtime object.
                // Parcelable is tried first, so a type implementing both Parcelable and
                // Serializable is stored as Parcelable.
                if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    result.putParcelable("contact", this.contact as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    result.putSerializable("contact", this.contact as Serializable)
                } else {
                    // The exception is thrown when arguments is read, not when the direction is
                    // created. Building the action succeeds, and the failure surfaces only once
                    // navigation asks for its arguments.
                    throw UnsupportedOperationException(ContactEntity::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {

        /**
         * With no arguments, ActionOnlyNavDirections carries just the action id, and its arguments
         * are empty.
         */
        fun actionCarSafetyFragmentToWebViewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_carSafetyFragment_to_webViewFragment)

        fun actionCarSafetyFragmentToProfileGraph(): NavDirections = ActionOnlyNavDirections(R.id.action_carSafetyFragment_to_profile_graph)

        fun actionCarSafetyFragmentToEditSafetyContactFragment(contact: ContactEntity): NavDirections = ActionCarSafetyFragmentToEditSafetyContactFragment(contact)

        /**
         * From here on, each function forwards its parameters unchanged to NavGraphDirections.
         * This lets global actions be started from this screen's directions class.
         */
        fun actionToHomePage() = NavGraphDirections.actionToHomePage()

        fun actionToFamilySafety() = NavGraphDirections.actionToFamilySafety()

        fun actionToMemberDetails(memberId: String) = NavGraphDirections.actionToMemberDetails(memberId)

        fun actionToCarSafety() = NavGraphDirections.actionToCarSafety()

        fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload) = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

        fun actionToSwipeDispatch(serviceType: Int) = NavGraphDirections.actionToSwipeDispatch(serviceType)

        /**
         * When shouldRecord is omitted, its default of true is what gets forwarded. For example,
         * actionToExistingAlarm(id, uid, lat, lng, name) records.
         */
        fun actionToExistingAlarm(alertId: String?, alarmForUserID: String?, latitude: String?, longitude: String?, name: String?, shouldRecord: Boolean = true) = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name, shouldRecord)

        fun actionToAlarmCanceled(alarmPersonName: String?) = NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

        fun actionToSubscriptionExpiration(daysRemaining: Int) = NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

        /**
         * All three texts default to null, so a bare call forwards three nulls.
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
         * When omitted, settingsAccessRequired forwards false and requestCode forwards 0.
         */
        fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int = 0) = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        fun actionToEnableLocation() = NavGraphDirections.actionToEnableLocation()

        fun actionToEnableBluetooth() = NavGraphDirections.actionToEnableBluetooth()

        fun actionToEnableNotifications() = NavGraphDirections.actionToEnableNotifications()

        /**
         * When subscriptionExpired is omitted, false is forwarded along with source.
         */
        fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean = false) = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        fun actionTopBarFragmentToProfileGraph() = NavGraphDirections.actionTopBarFragmentToProfileGraph()

        fun actionGlobalSafetyAddContactDialog() = NavGraphDirections.actionGlobalSafetyAddContactDialog()

        fun actionGlobalAddFamilyMemberInfoDialog() = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
    }
}
