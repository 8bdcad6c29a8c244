/*
 * Builds the navigation requests available from the add-family screen, each returned as a
 * NavDirections value that pairs an action id with an argument Bundle. The class cannot be
 * instantiated, so every request comes from a companion factory. Only the contact-name action is
 * defined here: it carries one ContactEntity, which is packed into a Bundle each time its
 * arguments are read. Every other factory hands its parameters unchanged to the graph-wide
 * NavGraphDirections and returns that result.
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

class AddFamilyFragmentDirections private constructor() {
  /**
   * Private, so callers see it only as NavDirections through its factory. Because it is a data
   * class, two requests holding equal contactEntity values compare equal.
   */
  private data class ActionAddFamilyFragmentToAddFamilyContactNameFragment(
    val contactEntity: ContactEntity
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_addFamilyFragment_to_addFamilyContactNameFragment

    /**
     * The casts below are guarded by runtime type checks. The compiler cannot prove they succeed,
     * so its warning is suppressed.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        // A fresh Bundle is built on every read of arguments, so changing one returned Bundle does
        // not affect later reads.
        val result = Bundle()
        // Parcelable is tested before Serializable, so a ContactEntity that implements both is
        // stored with putParcelable.
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          result.putParcelable("contactEntity", this.contactEntity as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          result.putSerializable("contactEntity", this.contactEntity as Serializable)
        } else {
          // If ContactEntity implements neither interface, reading arguments throws. Creating the
          // request object does not.
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * Wraps the given contact so that its arguments Bundle holds it under the key "contactEntity".
     */
    fun actionAddFamilyFragmentToAddFamilyContactNameFragment(contactEntity: ContactEntity):
        NavDirections = ActionAddFamilyFragmentToAddFamilyContactNameFragment(contactEntity)

    /**
     * This factory and all those below forward to NavGraphDirections with no changes, so their
     * action ids and Bundles are whatever that object builds.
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
     * Kotlin applies the default, true for shouldRecord, here before forwarding.
     * NavGraphDirections therefore always receives an explicit value.
     */
    fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)

    fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three text arguments may be left out and are then forwarded as null.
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

    fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * Omitted arguments are forwarded as false and 0.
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
     * subscriptionExpired is forwarded as false unless the caller passes it.
     */
    fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
        subscriptionExpired)

    fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
