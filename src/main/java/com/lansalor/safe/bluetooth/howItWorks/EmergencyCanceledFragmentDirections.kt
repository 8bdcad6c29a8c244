/*
 * Supplies the one navigation action out of the canceled-alert screen, to the walk-with-me screen,
 * carrying only fromDeviceInfo under that key.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class EmergencyCanceledFragmentDirections private constructor() {
    companion object {
        fun actionEmergencyCanceledFragmentToWalkWithMeFragment(
            fromDeviceInfo: Boolean
        ): NavDirections = ActionEmergencyCanceledFragmentToWalkWithMeFragment(fromDeviceInfo)
    }

    private data class ActionEmergencyCanceledFragmentToWalkWithMeFragment(
        val fromDeviceInfo: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_emergencyCanceledFragment_to_walkWithMeFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
                return result
            }
    }
}
