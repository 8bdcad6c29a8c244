/*
 * Builds the navigation requests that the check-in screen hands to the Navigation component, each
 * as a NavDirections that pairs an action id with an argument Bundle. The companion object is the
 * only entry point. Two actions are local to this screen and are backed by private data classes
 * that build their own Bundle. Every other function forwards its arguments unchanged to
 * NavGraphDirections, so the graph's global actions can also be reached through this class.
 */
package com.lansalor.safe.dashboard.checkIn

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

/**
 * The private constructor means the class is never instantiated, and callers use only the
 * companion functions.
 */
class CheckInFragmentDirections private constructor() {
  companion object {
    /**
     * Wraps both arguments in a data-class instance, so two requests with equal arguments compare
     * equal.
     */
    public fun actionCheckInFragmentToFamilySettingsFragment(familyMember: String,
        isUserInvited: Boolean): NavDirections = ActionCheckInFragmentToFamilySettingsFragment(
        familyMember, isUserInvited)

    /**
     * Carries only the member identifier. The receiving destination gets it under the key
     * "familyMember".
     */
    public fun actionCheckInFragmentToDayDetailFragment(familyMember: String): NavDirections =
        ActionCheckInFragmentToDayDetailFragment(familyMember)

    /**
     * The global actions from here onward add no logic and return whatever NavGraphDirections
     * builds for the same arguments.
     */
    public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    public fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections =
        NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)

    public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
        NavGraphDirections.actionToSwipeDispatch(serviceType)

    /**
     * Every location and identity argument may be null and is forwarded as given. shouldRecord
     * defaults to true when the caller omits it.
     */
    public fun actionToExistingAlarm(
        alertId: String?,
        alarmForUserID: String?,
        latitude: String?,
        longitude: String?,
        name: String?,
        shouldRecord: Boolean = true
    ): NavDirections = NavGraphDirections.actionToExistingAlarm(alertId, alarmForUserID, latitude, longitude,
        name, shouldRecord)

    public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
        NavGraphDirections.actionToAlarmCanceled(alarmPersonName)

    public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections = NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)

    /**
     * All three texts default to null, so actionToSubscriptionStarted() with no arguments is
     * valid.
     */
    public fun actionToSubscriptionStarted(
        subscriptionTitle: String? = null,
        subscriptionDescription: String? = null,
        trialStartType: String? = null,
    ): NavDirections = NavGraphDirections.actionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
        trialStartType)

    public fun actionToCrashDetection(): NavDirections = NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections = NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
        NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)

    /**
     * Omitting both arguments sends settingsAccessRequired = false and requestCode = 0.
     */
    public fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false, requestCode: Int = 0): NavDirections
    = NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)

    public fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections = NavGraphDirections.actionToEnableNotifications()

    /**
     * subscriptionExpired defaults to false, so only source is required.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int, subscriptionExpired: Boolean = false): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

    public fun actionTopBarFragmentToProfileGraph(): NavDirections = NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections = NavGraphDirections.actionGlobalSafetyAddContactDialog()

    /**
     * Add family member info dialog
     */
    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections = NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }

  private data class ActionCheckInFragmentToFamilySettingsFragment(
    public val familyMember: String,
    public val isUserInvited: Boolean,
  ) : NavDirections {
    /**
     * The id is fixed for each class, so every instance navigates along the same action in the
     * graph.
     */
    public override val actionId: Int =
        R.id.action_checkInFragment_to_familySettingsFragment

    /**
     * This is a getter, so each read builds a fresh Bundle from the current fields. The key
     * strings must match the argument names the destination declares, because values are looked up
     * by key.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("familyMember", this.familyMember)
        result.putBoolean("isUserInvited", this.isUserInvited)
        return result
      }
  }

  private data class ActionCheckInFragmentToDayDetailFragment(
    public val familyMember: String,
  ) : NavDirections {
    /**
     * This id names the check-in to day-detail action, which is the only action this class can
     * trigger.
     */
    public override val actionId: Int =
        R.id.action_checkInFragment_to_dayDetailFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This uses the same "familyMember" key as the family-settings action, but it feeds a
        // different destination.
        result.putString("familyMember", this.familyMember)
        return result
      }
  }
}
