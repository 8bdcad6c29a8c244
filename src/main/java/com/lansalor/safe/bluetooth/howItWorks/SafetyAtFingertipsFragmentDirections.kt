/*
 * Builds the NavDirections for the move from the safety screen to the practice screen by pairing
 * the action id with a Bundle that holds fromDeviceInfo.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

/**
 * The private constructor means callers use only the companion factory.
 */
class SafetyAtFingertipsFragmentDirections private constructor() {
    private data class ActionSafetyAtFingertipsFragmentToLetsPracticeFragment(
        val fromDeviceInfo: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_safetyAtFingertipsFragment_to_letsPracticeFragment

        /**
         * A new Bundle is built on each read, with the flag stored under "fromDeviceInfo".
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
                return result
            }
    }

    companion object {
        fun actionSafetyAtFingertipsFragmentToLetsPracticeFragment(fromDeviceInfo: Boolean):
                NavDirections =
            ActionSafetyAtFingertipsFragmentToLetsPracticeFragment(fromDeviceInfo)
    }
}
