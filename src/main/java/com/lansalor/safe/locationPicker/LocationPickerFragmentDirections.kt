/*
 * Builds the navigation actions available from the location picker screen. These are a pop-out
 * action delegated to ManagePlacesGraphDirections, a move to the add-place screen carrying an
 * optional GeofenceEntity, and a move to the locate-on-map screen with no arguments. The private
 * constructor leaves the companion functions as the only entry points.
 */
package com.lansalor.safe.locationPicker

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.ManagePlacesGraphDirections
import com.lansalor.safe.R

import java.io.Serializable

class LocationPickerFragmentDirections private constructor() {
  private data class ActionLocationPickerFragmentToAddPlaceFragment(
    val geofence: GeofenceEntity?
  ) : NavDirections {
    override val actionId: Int = R.id.action_locationPickerFragment_to_addPlaceFragment

    /**
     * Rebuilt on each read. A null geofence is stored under the geofence key as a null value
     * rather than left out, and a GeofenceEntity that is neither Parcelable nor Serializable makes
     * this throw.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
        result.putParcelable("geofence", this.geofence as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
        result.putSerializable("geofence", this.geofence as Serializable?)
      } else {
        throw UnsupportedOperationException(GeofenceEntity::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionPopOutOfPlaces(): NavDirections = ManagePlacesGraphDirections.actionPopOutOfPlaces()

    fun actionLocationPickerFragmentToAddPlaceFragment(geofence: GeofenceEntity?):
        NavDirections = ActionLocationPickerFragmentToAddPlaceFragment(geofence)

    fun actionLocationPickerFragmentToLocateOnMapFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_locationPickerFragment_to_locateOnMapFragment)
  }
}
