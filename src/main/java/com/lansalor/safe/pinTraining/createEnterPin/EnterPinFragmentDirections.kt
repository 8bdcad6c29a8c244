/*
 * Supplies NavDirections objects for navigating away from the PIN entry screen. Every companion
 * function except the last simply forwards its arguments to the matching NavGraphDirections
 * function, so those routes and their argument handling live there. The last one builds the
 * private ActionEnterPinFragmentToGetHelpFragment, which pairs a fixed action id with a Bundle of
 * six values. A caller passes any returned object to a NavController, which reads actionId and
 * arguments to perform the move. Nothing here holds state between calls.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R

/**
 * The private constructor means no instance is ever made, so all use goes through the companion
 * object.
 */
class EnterPinFragmentDirections private constructor() {
  /**
   * As a data class it gets value-based equals and hashCode over the six constructor values, so
   * two directions with the same alert data compare equal.
   */
  private data class ActionEnterPinFragmentToGetHelpFragment(
    public val alertId: String?,
    public val alarmForUserID: String?,
    public val latitude: String?,
    public val longitude: String?,
    public val name: String?,
    public val shouldRecord: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_enterPinFragment_to_getHelpFragment

    /**
     * Builds a fresh Bundle on every read rather than caching one. Each key string must match the
     * argument name the destination expects. A null String is stored as a null entry under its
     * key, not left out.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("alertId", this.alertId)
        result.putString("alarmForUserID", this.alarmForUserID)
        result.putString("latitude", this.latitude)
        result.putString("longitude", this.longitude)
        result.putString("name", this.name)
        // shouldRecord falls back to true when the caller omits it, so the Bundle then holds
        // shouldRecord=true.
        result.putBoolean("shouldRecord", this.shouldRecord)
        return result
      }
  }

  public companion object {
    public fun actionToHomePage(): NavDirections = NavGraphDirections.actionToHomePage()

    public fun actionToFamilySafety(): NavDirections = NavGraphDirections.actionToFamilySafety()

    public fun actionToMemberDetails(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberDetails(memberId)

    public fun actionToCarSafety(): NavDirections = NavGraphDirections.actionToCarSafety()

    public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections {
      return NavGraphDirections.actionToCheckInOverlay(checkInAction, payload)
    }

    public fun actionToSwipeDispatch(serviceType: Int): NavDirections {
      return NavGraphDirections.actionToSwipeDispatch(serviceType)
    }

    /**
     * Takes the same six values and the same true default for shouldRecord as the local get-help
     * action, but hands them to the graph-wide existing-alarm action instead.
     */
    public fun actionToExistingAlarm(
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

    public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections {
      return NavGraphDirections.actionToAlarmCanceled(alarmPersonName)
    }

    public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections {
      return NavGraphDirections.actionToSubscriptionExpiration(daysRemaining)
    }

    /**
     * All three values default to null, so actionToSubscriptionStarted() with no arguments is
     * valid.
     */
    public fun actionToSubscriptionStarted(
      subscriptionTitle: String? = null,
      subscriptionDescription: String? = null,
      trialStartType: String? = null
    ): NavDirections {
      return NavGraphDirections.actionToSubscriptionStarted(
          subscriptionTitle, 
          subscriptionDescription, 
          trialStartType
      )
    }

    public fun actionToCrashDetection(): NavDirections =
        NavGraphDirections.actionToCrashDetection()

    public fun actionToSafetyContactsHint(): NavDirections =
        NavGraphDirections.actionToSafetyContactsHint()

    public fun actionToYourAllSet(): NavDirections = NavGraphDirections.actionToYourAllSet()

    public fun actionToLocationDisabled(memberId: String): NavDirections =
        NavGraphDirections.actionToLocationDisabled(memberId)

    public fun actionToMemberOffline(memberId: String): NavDirections =
        NavGraphDirections.actionToMemberOffline(memberId)

    public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections
        {
      return NavGraphDirections.actionToFirmwareUpdateOverlay(updateFilePath, md5Sum)
    }

    public fun actionToButtonLowBatteryOverlay(): NavDirections =
        NavGraphDirections.actionToButtonLowBatteryOverlay()

    public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections {
      return NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)
    }

    /**
     * With no arguments this passes settingsAccessRequired=false and requestCode=0.
     */
    public fun actionToEnableActivityRecognition(settingsAccessRequired: Boolean = false,
        requestCode: Int = 0): NavDirections {
      return NavGraphDirections.actionToEnableActivityRecognition(settingsAccessRequired, requestCode)
    }

    public fun actionToEnableLocation(): NavDirections = NavGraphDirections.actionToEnableLocation()

    public fun actionToEnableBluetooth(): NavDirections =
        NavGraphDirections.actionToEnableBluetooth()

    public fun actionToEnableNotifications(): NavDirections =
        NavGraphDirections.actionToEnableNotifications()

    /**
     * subscriptionExpired defaults to false, and source is forwarded unchanged.
     */
    public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
        subscriptionExpired: Boolean = false): NavDirections {
      return NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(source,
          subscriptionExpired)
    }

    public fun actionTopBarFragmentToProfileGraph(): NavDirections =
        NavGraphDirections.actionTopBarFragmentToProfileGraph()

    public fun actionGlobalSafetyAddContactDialog(): NavDirections =
        NavGraphDirections.actionGlobalSafetyAddContactDialog()

    public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
        NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()

    /**
     * This is the only function that builds its directions locally. The result is returned as
     * NavDirections, so callers never see the private class type.
     */
    public fun actionEnterPinFragmentToGetHelpFragment(
      alertId: String?,
      alarmForUserID: String?,
      latitude: String?,
      longitude: String?,
      name: String?,
      shouldRecord: Boolean = true
    ): NavDirections = ActionEnterPinFragmentToGetHelpFragment(alertId, alarmForUserID, latitude,
        longitude, name, shouldRecord)
  }
}
