/*
 * Supplies the action from the lets-practice screen to the one-tap screen, carrying fromDeviceInfo
 * so the next screen receives the same entry flag.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class LetsPracticeFragmentDirections private constructor() {
    companion object {
        fun actionLetsPracticeFragmentToOneTapFragment(fromDeviceInfo: Boolean): NavDirections =
            ActionLetsPracticeFragmentToOneTapFragment(fromDeviceInfo)
    }

    private data class ActionLetsPracticeFragmentToOneTapFragment(
        val fromDeviceInfo: Boolean
    ) : NavDirections {
        /**
         * The resource ID that the NavController looks up in the navigation graph when this action
         * is passed to navigate.
         */
        override val actionId: Int =
                R.id.action_letsPracticeFragment_to_oneTapFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
                return result
            }
    }
}
