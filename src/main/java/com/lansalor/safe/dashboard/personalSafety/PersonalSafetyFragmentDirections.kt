/*
 * Builds the NavDirections objects that move navigation away from the personal safety screen, each
 * pairing a navigation action id with a Bundle of arguments. Callers use only the companion
 * factories. Two private data classes hold typed arguments and turn them into a Bundle when
 * arguments is read. Actions without arguments use ActionOnlyNavDirections, and the remaining
 * factories forward unchanged to NavGraphDirections. No state is shared: each factory call returns
 * a new object, and each read of arguments builds a fresh Bundle.
 */
package com.lansalor.safe.dashboard.personalSafety

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import java.io.Serializable

/**
 * The private constructor prevents instances, so every entry point is reached through the
 * companion object.
 */
class PersonalSafetyFragmentDirections private constructor() {
  /**
   * Holds the values for the PIN entry action. As a data class, two instances with equal arguments
   * compare equal. Its defaults match those of the companion factory, so an omitted value is the
   * same whichever way it is left out.
   */
  private data class ActionPersonalSafetyFragmentToEnterPinFragment(
    public val isCancelMode: Boolean = false,
    public val alarmId: String = "",
    public val alarmForUserId: String = "",
    public val name: String = "",
    public val oneTapMode: Boolean = false,
    public val alarmServiceType: Int = -1,
    public val alarmSource: AlarmTrigger? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_personalSafetyFragment_to_enterPinFragment

    /**
     * Computed on every read, so a Bundle is never reused between navigations. The keys are the
     * argument names as plain strings and must match the names the destination reads.
     */
    public override val arguments: Bundle
      @SuppressLint("Range")
      get() {
        val result = Bundle()
        result.putBoolean("isCancelMode", this.isCancelMode)
        result.putString("alarmId", this.alarmId)
        result.putString("alarmForUserId", this.alarmForUserId)
        result.putString("name", this.name)
        result.putBoolean("oneTapMode", this.oneTapMode)
        result.putInt("alarmServiceType", this.alarmServiceType)
        // The put call is chosen at runtime from AlarmTrigger's type, with Parcelable tried before
        // Serializable. A null alarmSource still writes the key with a null value. If AlarmTrigger
        // is neither type, no alarmSource key is written at all.
        if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
          result.putParcelable("alarmSource", this.alarmSource as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
          result.putSerializable("alarmSource", this.alarmSource as Serializable?)
        }
        return result
      }
  }

  /**
   * Carries one required contact, which, unlike alarmSource, has no default and cannot be null.
   */
  private data class ActionPersonalSafetyFragmentToEditSafetyContactFragment(
    public val contact: ContactEntity
  ) : NavDirections {
    public override val actionId: Int = R.id.action_personalSafetyFragment_to_editSafetyContactFragment

    public override val arguments: Bundle
      @SuppressLint("Range")
      get() {
        val result = Bundle()
        // Uses the same Parcelable-then-Serializable choice as above. Here, though, a type that is
        // neither makes reading arguments throw UnsupportedOperationException instead of leaving
        // the value out.
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          result.putParcelable("contact", this.contact as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          result.putSerializable("contact", this.contact as Serializable)
        } else {
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Each factory returns NavDirections to hand to a NavController and builds a new object on every
   * call.
   */
  public companion object {
    public fun actionPersonalSafetyFragmentToEnterPinFragment(
      isCancelMode: Boolean = false,
      alarmId: String = "",
      alarmForUserId: String = "",
      name: String = "",
      oneTapMode: Boolean = false,
      alarmServiceType: Int = -1,
      alarmSource: AlarmTrigger? = null
    ): NavDirections =
        ActionPersonalSafetyFragmentToEnterPinFragment(isCancelMode, alarmId, alarmForUserId, name,
        oneTapMode, alarmServiceType, alarmSource)

    /**
     * ActionOnlyNavDirections carries just the action id, and its arguments Bundle is empty.
     */
    public fun actionPersonalSafetyFragmentToProfileGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_personalSafetyFragment_to_profile_graph)

    public fun actionPersonalSafetyFragmentToEditSafetyContactFragment(contact: ContactEntity):
        NavDirections = ActionPersonalSafetyFragmentToEditSafetyContactFragment(contact)

    public fun actionPersonalSafetyFragmentToDeviceManagementGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_personalSafetyFragment_to_deviceManagementGraph)

    /**
     * This factory and all the ones below pass their arguments unchanged to NavGraphDirections.
     * That lets global actions be reached from this screen's directions class, while their
     * argument handling stays in NavGraphDirections.
     */
    public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    public fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections
        = NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * The nullable parameters are passed on as given, and only shouldRecord has a default, true.
     */
    public fun actionToExistingAlarm(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)

    public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
        NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three texts default to null, so this action can be built with no arguments at all.
     */
    public fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
    ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle,
        subscriptionDescription, trialStartType)

    public fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections
        = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * When callers leave them out, settingsAccessRequired is false and requestCode is 0.
     */
    public fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    public fun actionToEnableLocation(): NavDirections =
        NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections =
        NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * source is required, while subscriptionExpired defaults to false.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired:
        Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
