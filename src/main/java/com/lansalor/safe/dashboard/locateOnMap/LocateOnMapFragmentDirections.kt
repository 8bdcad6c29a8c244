/*
 * Exposes the places graph's pop action under this screen's directions by delegating to
 * ManagePlacesGraphDirections.
 */
package com.lansalor.safe.dashboard.locateOnMap

import androidx.navigation.NavDirections
import com.lansalor.safe.ManagePlacesGraphDirections

class LocateOnMapFragmentDirections private constructor() {
    companion object {

        fun actionPopOutOfPlaces(): NavDirections {
            return ManagePlacesGraphDirections.actionPopOutOfPlaces()
        }
    }
}
