/*
 * Provides only an argument-free action to R.id.action_start_to_navigation through the companion,
 * because the private constructor blocks instances.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class CreatePinFragmentDirections private constructor() {
    companion object {
        fun actionStartToNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_start_to_navigation)
    }
}
