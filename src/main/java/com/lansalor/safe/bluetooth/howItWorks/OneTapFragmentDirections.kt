/*
 * Builds the two navigation actions that leave the one-tap screen, each pairing an action id with
 * a Bundle of two booleans. The data classes are private, so callers reach them only through the
 * companion factories, which return the NavDirections interface type. Bundle keys must match the
 * argument names that each destination declares.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class OneTapFragmentDirections private constructor() {
  private data class ActionOneTapFragmentToPinTrainingGraph(
    val isButtonSetupMode: Boolean,
    val oneTapMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_oneTapFragment_to_pin_training_graph

    /**
     * Builds a new Bundle on every access, holding isButtonSetupMode and oneTapMode.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
        result.putBoolean("oneTapMode", this.oneTapMode)
        return result
      }
  }

  private data class ActionOneTapFragmentToEmergencyCanceledFragment(
    val fromDeviceInfo: Boolean,
    val isOneTapMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_oneTapFragment_to_emergencyCanceledFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // For example, (fromDeviceInfo = true, isOneTapMode = true) yields a bundle with both keys
        // set to true.
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        result.putBoolean("isOneTapMode", this.isOneTapMode)
        return result
      }
  }

  companion object {
    /**
     * Value equality comes from the data class, so two calls with the same flags give equal
     * directions.
     */
    public fun actionOneTapFragmentToPinTrainingGraph(isButtonSetupMode: Boolean,
        oneTapMode: Boolean): NavDirections = ActionOneTapFragmentToPinTrainingGraph(isButtonSetupMode
        , oneTapMode)

    public fun actionOneTapFragmentToEmergencyCanceledFragment(fromDeviceInfo: Boolean,
        isOneTapMode: Boolean): NavDirections =
        ActionOneTapFragmentToEmergencyCanceledFragment(fromDeviceInfo, isOneTapMode)
  }
}
