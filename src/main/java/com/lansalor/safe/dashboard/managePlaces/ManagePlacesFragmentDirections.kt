/*
 * Wraps each navigation action from the manage-places screen as a NavDirections object, pairing an
 * action id with a Bundle of arguments. Callers reach it only through the companion factory
 * functions, which return private data classes. The arguments getter builds a new Bundle on every
 * read, storing values under fixed string keys. The destination screens must read those same keys.
 */
package com.lansalor.safe.dashboard.managePlaces

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.ManagePlacesGraphDirections
import com.lansalor.safe.R
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/**
 * The private constructor prevents instances, so the class serves only as a namespace for its
 * companion.
 */
class ManagePlacesFragmentDirections private constructor() {
  private data class ActionManagePlacesFragmentToLocationPickerFragment(
    public val fullAddress: String,
    public val streetAddress: String,
    public val latLng: LatLng,
    public val isAdd: Boolean = false
  ) : NavDirections {
    /**
     * This id must name an action in the navigation graph, or navigate will fail at runtime.
     */
    public override val actionId: Int =
        R.id.action_managePlacesFragment_to_locationPickerFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("fullAddress", this.fullAddress)
        result.putString("streetAddress", this.streetAddress)
        // Picks the Bundle method by checking the class at runtime. LatLng from Play services
        // implements Parcelable, so the first branch applies.
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
          result.putParcelable("latLng", this.latLng as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          result.putSerializable("latLng", this.latLng as Serializable)
        } else {
          // The throw happens when arguments is read during navigation, not when the action object
          // is created.
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // isAdd defaults to false here and in the factory, so only callers that pass true mark an
        // add flow.
        result.putBoolean("isAdd", this.isAdd)
        return result
      }
  }

  private data class ActionManagePlacesFragmentToEditPlaceFragment(
    public val geofence: GeofenceEntity
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_managePlacesFragment_to_editPlaceFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The same runtime check as for LatLng decides whether the geofence is stored as
        // Parcelable or Serializable under the "geofence" key.
        if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
          result.putParcelable("geofence", this.geofence as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
          result.putSerializable("geofence", this.geofence as Serializable)
        } else {
          throw UnsupportedOperationException(GeofenceEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    public fun actionManagePlacesFragmentToLocationPickerFragment(
      fullAddress: String,
      streetAddress: String,
      latLng: LatLng,
      isAdd: Boolean = false
    ): NavDirections = ActionManagePlacesFragmentToLocationPickerFragment(fullAddress, streetAddress,
        latLng, isAdd)

    public fun actionManagePlacesFragmentToEditPlaceFragment(geofence: GeofenceEntity): NavDirections
        = ActionManagePlacesFragmentToEditPlaceFragment(geofence)

    /**
     * Delegates to the graph-level directions, so this screen can use the graph's pop action
     * without defining its own.
     */
    public fun actionPopOutOfPlaces(): NavDirections =
        ManagePlacesGraphDirections.actionPopOutOfPlaces()
  }
}
