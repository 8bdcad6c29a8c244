/*
 * Builds the navigation actions available from the get-help screen, each as a NavDirections object
 * that pairs an action id with an argument Bundle. The one action specific to this screen, to the
 * PIN entry screen, is built here by a private data class that writes its seven arguments into a
 * Bundle. Every other factory forwards its arguments unchanged to NavGraphDirections, so the ids
 * and argument keys of those actions come from there. No state is shared between calls; each call
 * returns a new object.
 */
package com.lansalor.safe.dashboard.getHelp

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import java.io.Serializable

/**
 * The private constructor blocks instances, so the companion factories are the only way in.
 */
class GetHelpFragmentDirections private constructor() {
  
  companion object {
    
    /**
     * Every parameter has a default, so a call with no arguments yields a Bundle holding empty
     * strings, two false flags, -1 for alarmServiceType and a null alarmSource.
     */
    fun actionGetHelpFragmentToEnterPinFragment(
        isCancelMode: Boolean = false,
        alarmId: String = "",
        alarmForUserId: String = "",
        name: String = "",
        oneTapMode: Boolean = false,
        alarmServiceType: Int = -1,
        alarmSource: AlarmTrigger? = null
    ): NavDirections = ActionGetHelpFragmentToEnterPinFragment(isCancelMode, alarmId,
        alarmForUserId, name, oneTapMode, alarmServiceType, alarmSource)
    
    /**
     * From here on each factory forwards its arguments to NavGraphDirections unchanged.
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
     * Only shouldRecord has a default; the five nullable strings must always be passed, even when
     * they are null.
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
    
    fun actionToEnableActivityRecognition(
        settingsAccessRequired: Boolean = false,
        requestCode: Int = 0
    ): NavDirections =
        NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)
    
    fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()
    
    fun actionToEnableBluetooth(): NavDirections = NavGraphDirections.actionToEnableBluetooth()
    
    fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()
    
    fun actionTopBarFragmentToDispatchHelpFragment(
        source: Int,
        subscriptionExpired: Boolean = false
    ): NavDirections = NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
        subscriptionExpired)
    
    fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()
    
    fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()
    
    fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
  }
  
  /**
   * Being a data class, two instances built with equal values for all seven fields compare equal
   * and share a hash code.
   */
  private data class ActionGetHelpFragmentToEnterPinFragment(
    val isCancelMode: Boolean = false,
    val alarmId: String = "",
    val alarmForUserId: String = "",
    val name: String = "",
    val oneTapMode: Boolean = false,
    val alarmServiceType: Int = -1,
    val alarmSource: AlarmTrigger? = null
  ) : NavDirections {
    /**
     * The action id is fixed and does not depend on any argument value.
     */
    override val actionId: Int = R.id.action_getHelpFragment_to_enterPinFragment
    
    /**
     * A new Bundle is built on every read, so changing one returned Bundle does not affect the
     * next read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These string keys must match the argument names the destination reads; if one key is
        // renamed here alone, the destination no longer finds its value under the old name.
        result.putBoolean("isCancelMode", this.isCancelMode)
        result.putString("alarmId", this.alarmId)
        result.putString("alarmForUserId", this.alarmForUserId)
        result.putString("name", this.name)
        result.putBoolean("oneTapMode", this.oneTapMode)
        result.putInt("alarmServiceType", this.alarmServiceType)
        // The type of AlarmTrigger is checked at runtime. If it is Parcelable, the source is
        // stored as a parcelable; otherwise, if it is Serializable, it is stored as a
        // serializable. If it is neither, no alarmSource key is written at all. A null alarmSource
        // passes through the nullable cast and is stored as null under the key.
        if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
          result.putParcelable("alarmSource", this.alarmSource as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
          result.putSerializable("alarmSource", this.alarmSource as Serializable?)
        }
        return result
      }
  }
}
