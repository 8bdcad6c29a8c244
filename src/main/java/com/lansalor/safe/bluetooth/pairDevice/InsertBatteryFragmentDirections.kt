/*
 * Provides the single argument-free navigation action from the insert-battery screen to the
 * screw-cap screen, which InsertBatteryFragment uses when continue is tapped.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

public class InsertBatteryFragmentDirections private constructor() {
    public companion object {
        public fun actionInsertBatteryFragmentToScrewCapFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_insertBatteryFragment_to_screwCapFragment)
    }
}
