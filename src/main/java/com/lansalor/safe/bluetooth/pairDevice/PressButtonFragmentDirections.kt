/*
 * Supplies the navigation action from the press-button screen to the device search screen, as a
 * NavDirections without arguments.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class PressButtonFragmentDirections private constructor() {
  companion object {
    public fun actionPressButtonFragmentToLookingForDeviceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_pressButtonFragment_to_lookingForDeviceFragment)
  }
}
