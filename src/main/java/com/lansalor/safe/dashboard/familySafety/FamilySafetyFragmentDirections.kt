/*
 * Builds the navigation directions used to leave the family safety screen, each one an action ID
 * plus an optional argument Bundle for the navigation library. Four actions are local to this
 * screen and are built from action IDs here. Only the family settings action carries arguments.
 * Every other function forwards to NavGraphDirections, so global actions can be called through
 * this screen's own directions object.
 */
package com.lansalor.safe.dashboard.familySafety

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

/**
 * The private constructor stops instances from being made, so every direction comes from the
 * companion functions.
 */
class FamilySafetyFragmentDirections private constructor() {
  /**
   * Being a data class, two instances are equal when both the member string and the invited flag
   * match.
   */
  private data class ActionNavFamilySafetyToFamilySettingsFragment(
    val familyMember: String,
    val isUserInvited: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_navFamilySafety_to_familySettingsFragment

    /**
     * A new Bundle is built on every read. A destination reading it has to use these same literal
     * keys.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("familyMember", this.familyMember)
        result.putBoolean("isUserInvited", this.isUserInvited)
        return result
      }
  }

  /**
   * The first four functions are local actions. Three of them take no arguments and are wrapped in
   * ActionOnlyNavDirections, whose argument Bundle is empty.
   */
  companion object {
    public fun actionFamilySafetyFragmentToProfileGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_familySafetyFragment_to_profile_graph)

    public fun actionNavFamilySafetyToFamilySettingsFragment(
      familyMember: String,
      isUserInvited: Boolean
    ): NavDirections =
        ActionNavFamilySafetyToFamilySettingsFragment(familyMember, isUserInvited)

    public fun actionNavFamilySafetyToManagePlacesGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navFamilySafety_to_manage_places_graph)

    public fun actionNavFamilySafetyToAddFamilyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navFamilySafety_to_addFamilyFragment)

    /**
     * From here on, each function passes its arguments unchanged to the same-named
     * NavGraphDirections function.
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
     * A caller that omits shouldRecord gets true from the default here, and that value is passed
     * on explicitly. The default in NavGraphDirections is then never used. The nullable location
     * and name strings are passed through even when they are null.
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
     * All three texts default to null, so a call with no arguments forwards three nulls.
     */
    public fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
    ): NavDirections =
        NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
        trialStartType)

    public fun actionToCrashDetection(): NavDirections =
        NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String):
        NavDirections = NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * A bare call forwards false and a request code of 0.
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
     * Only source is required. subscriptionExpired defaults to false before it is forwarded.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections =
        NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
}
