/*
 * Builds the navigation requests available from the add-family hint dialog. The class cannot be
 * instantiated, so every request comes from a companion factory that returns NavDirections. The
 * dialog's own action to the add-family screen carries no arguments, so it is an
 * ActionOnlyNavDirections holding only the action id. Every other factory forwards its parameters
 * unchanged to the graph-wide NavGraphDirections, so any change to their targets or arguments
 * belongs there.
 */
package com.lansalor.safe.dashboard.addFamily

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

class AddFamilyMemberInfoDialogDirections private constructor() {
  companion object {
    /**
     * Carries no arguments, so the destination receives no values from this request. The dialog's
     * button listener uses this factory.
     */
    fun actionAddFamilyMemberInfoDialogToAddFamilyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_addFamilyMemberInfoDialog_to_addFamilyFragment)

    /**
     * This factory and all those below only delegate, so the action id and Bundle they return come
     * from NavGraphDirections.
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
     * shouldRecord defaults to true here. All location and identity values may be null and are
     * passed through as they are.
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
     * Any omitted text argument is forwarded as null.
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
     * If the caller omits them, settingsAccessRequired is forwarded as false and requestCode as 0.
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
     * subscriptionExpired defaults to false. source is always required.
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
