/*
 * Supplies the navigation action from the screw-cap screen to the press-button screen, as a
 * NavDirections without arguments.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class ScrewCapFragmentDirections private constructor() {
  companion object {
    public fun actionScrewCapFragmentToPressButtonFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_screwCapFragment_to_pressButtonFragment)
  }
}
