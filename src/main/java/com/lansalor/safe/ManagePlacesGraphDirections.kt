/*
 * Wraps the pop-out-of-places action id in a NavDirections that carries no arguments.
 */
package com.lansalor.safe

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class ManagePlacesGraphDirections private constructor() {
    companion object {
        fun actionPopOutOfPlaces(): NavDirections =
            ActionOnlyNavDirections(R.id.action_pop_out_of_places)
    }
}
