/*
 * Builds NavDirections for the two actions leaving WalkWithMeFragment. The private constructor and
 * private data classes leave the companion functions as the only way to create them. Each
 * direction pairs an action id with a Bundle of two booleans, and that Bundle is rebuilt on every
 * read of arguments.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class WalkWithMeFragmentDirections private constructor() {
  private data class ActionWalkWithMeFragmentToPinTrainingGraph(
    val isButtonSetupMode: Boolean,
    val oneTapMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_walkWithMeFragment_to_pin_training_graph

    /**
     * Keys must match the destination's declared argument names. For example, (true, false) gives
     * isButtonSetupMode=true and oneTapMode=false.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
        result.putBoolean("oneTapMode", this.oneTapMode)
        return result
      }
  }

  private data class ActionWalkWithMeFragmentToEmergencyCanceledFragment(
    val fromDeviceInfo: Boolean,
    val isOneTapMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_walkWithMeFragment_to_emergencyCanceledFragment

    /**
     * A fresh Bundle is built on each read, so changing it does not alter the direction's values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        result.putBoolean("isOneTapMode", this.isOneTapMode)
        return result
      }
  }

  companion object {
    fun actionWalkWithMeFragmentToPinTrainingGraph(
      isButtonSetupMode: Boolean,
      oneTapMode: Boolean
    ): NavDirections = ActionWalkWithMeFragmentToPinTrainingGraph(isButtonSetupMode, oneTapMode)

    fun actionWalkWithMeFragmentToEmergencyCanceledFragment(fromDeviceInfo: Boolean, isOneTapMode:
    Boolean): NavDirections =
        ActionWalkWithMeFragmentToEmergencyCanceledFragment(fromDeviceInfo, isOneTapMode)
  }
}
