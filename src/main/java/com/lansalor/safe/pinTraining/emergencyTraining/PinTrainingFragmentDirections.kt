/*
 * Builds the navigation action from the pin training screen to the getting-help destination,
 * packing three flags into its argument Bundle under the keys PinTrainingFragmentArgs reads. The
 * private constructor and private action class leave the companion factory as the only way to
 * obtain it.
 */
package com.lansalor.safe.pinTraining.emergencyTraining

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class PinTrainingFragmentDirections private constructor() {
    private data class ActionPinTrainingFragmentToGettingHelpFragment(
        val isCreateMode: Boolean,
        val isButtonSetupMode: Boolean = false,
        val oneTapMode: Boolean = false
    ) : NavDirections {
        /**
         * The navigation graph resolves this resource id to the target destination.
         */
        override val actionId: Int = R.id.action_pinTrainingFragment_to_gettingHelpFragment

        /**
         * The getter builds a fresh Bundle on every read, so changes to one returned Bundle never
         * reach later reads.
         */
        override val arguments: Bundle get() {
            val __result = Bundle()
            __result.putBoolean("isCreateMode", this.isCreateMode)
            __result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
            __result.putBoolean("oneTapMode", this.oneTapMode)
            return __result
        }
    }

    companion object {
        /**
         * Only isCreateMode is required; calling it with just true yields the arguments (true,
         * false, false).
         */
        fun actionPinTrainingFragmentToGettingHelpFragment(
            isCreateMode: Boolean,
            isButtonSetupMode: Boolean = false,
            oneTapMode: Boolean = false
        ): NavDirections =
            ActionPinTrainingFragmentToGettingHelpFragment(isCreateMode, isButtonSetupMode, oneTapMode)
    }
}
