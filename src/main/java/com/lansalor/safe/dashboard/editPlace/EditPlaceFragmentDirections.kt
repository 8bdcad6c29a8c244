/*
 * Builds the navigation actions that leave the edit-place screen. One goes to a location picker,
 * carrying two address strings, coordinates and an add flag. The other delegates to
 * ManagePlacesGraphDirections to pop out of the places graph. The private constructor and the
 * private action class leave the companion factories as the only way to obtain these
 * NavDirections.
 */
package com.lansalor.safe.dashboard.editPlace

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.safe.ManagePlacesGraphDirections
import com.lansalor.safe.R
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class EditPlaceFragmentDirections private constructor() {
  private data class ActionEditPlaceFragmentToLocationPickerFragment(
    val fullAddress: String,
    val streetAddress: String,
    val latLng: LatLng,
    val isAdd: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_editPlaceFragment_to_locationPickerFragment

    /**
     * Computed on each access, so every read builds a fresh Bundle from the current property
     * values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("fullAddress", this.fullAddress)
        result.putString("streetAddress", this.streetAddress)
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

  companion object {
    /**
     * isAdd defaults to false, so callers editing an existing place can omit it, but it is still
     * written to the Bundle on every call.
     */
    fun actionEditPlaceFragmentToLocationPickerFragment(
      fullAddress: String,
      streetAddress: String,
      latLng: LatLng,
      isAdd: Boolean = false
    ): NavDirections =
        ActionEditPlaceFragmentToLocationPickerFragment(fullAddress, streetAddress, latLng, isAdd)

    fun actionPopOutOfPlaces(): NavDirections = ManagePlacesGraphDirections.actionPopOutOfPlaces()
  }
}
