/*
 * Builds the navigation actions the add-place screen can take: popping out of the places flow,
 * opening the location picker, or opening notification settings for a location. Callers use the
 * companion factories, which return NavDirections. Each action's actionId names the route, and its
 * arguments Bundle carries the values under fixed keys that the destination reads.
 */
package com.lansalor.safe.dashboard.addPlace

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.safe.ManagePlacesGraphDirections
import com.lansalor.safe.R
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class AddPlaceFragmentDirections private constructor() {
    /**
     * Location picker route; isAdd defaults to false, so callers that omit it get false in the
     * bundle.
     */
    private data class ActionAddPlaceFragmentToLocationPickerFragment(
    	val fullAddress: String,
    	val streetAddress: String,
    	val latLng: LatLng,
    	val isAdd: Boolean = false
    ) : NavDirections {
    	override val actionId: Int
    		get() = R.id.action_addPlaceFragment_to_locationPickerFragment

    	@Suppress("CAST_NEVER_SUCCEEDS")
    	override val arguments: Bundle
    		get() {
    			val result = Bundle()
    			result.putString("fullAddress", this.fullAddress)
    			result.putString("streetAddress", this.streetAddress)
    			// LatLng is stored as Parcelable if it implements that interface, else as
    			// Serializable; otherwise the getter throws each time the arguments are read.
    			if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
    				result.putParcelable("latLng", this.latLng as Parcelable)
    			} else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
    				result.putSerializable("latLng", this.latLng as Serializable)
    			} else {
    				throw UnsupportedOperationException(LatLng::class.java.name +
    						" must implement Parcelable or Serializable or must be an Enum.")
    			}
    			result.putBoolean("isAdd", this.isAdd)
    			return result
    		}
    }

    private data class ActionAddPlaceFragmentToSetNotificationsFragment(
    	val locationId: String
    ) : NavDirections {
    	override val actionId: Int
    		get() = R.id.action_addPlaceFragment_to_setNotificationsFragment

    	override val arguments: Bundle
    		get() {
    			val result = Bundle()
    			result.putString("locationId", this.locationId)
    			return result
    		}
    }

    companion object {
        /**
         * Delegates to the action defined for the enclosing places graph, so its id and arguments
         * come from there.
         */
        fun actionPopOutOfPlaces(): NavDirections =
        		ManagePlacesGraphDirections.actionPopOutOfPlaces()

        fun actionAddPlaceFragmentToLocationPickerFragment(
            fullAddress: String,
            streetAddress: String,
            latLng: LatLng,
            isAdd: Boolean = false
        ): NavDirections =
        		ActionAddPlaceFragmentToLocationPickerFragment(fullAddress, streetAddress, latLng,
                isAdd)

        fun actionAddPlaceFragmentToSetNotificationsFragment(locationId: String): NavDirections =
                ActionAddPlaceFragmentToSetNotificationsFragment(locationId)
    }
}
