/*
 * Offers this screen's only navigation action, which delegates to the manage-places graph's
 * pop-out action.
 */
package com.lansalor.safe.dashboard.setNotifications

import androidx.navigation.NavDirections
import com.lansalor.safe.ManagePlacesGraphDirections

class SetNotificationsFragmentDirections private constructor() {
  companion object {
    fun actionPopOutOfPlaces(): NavDirections = ManagePlacesGraphDirections.actionPopOutOfPlaces()
  }
}
