/*
 * Carries the four arguments for the location picker screen and converts them to and from a Bundle
 * or a SavedStateHandle. The keys are fullAddress, streetAddress, latLng and isAdd. toBundle and
 * toSavedStateHandle write every field. fromBundle and fromSavedStateHandle read them back: they
 * reject a missing or null string or LatLng with IllegalArgumentException, and default isAdd to
 * false when its key is absent. Both sides must use the same key names for a round trip to
 * succeed.
 */
package com.lansalor.safe.locationPicker

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

/**
 * isAdd defaults to false, which matches the fallback both readers use when the key is absent.
 */
data class LocationPickerFragmentArgs(
  val fullAddress: String,
  val streetAddress: String,
  val latLng: LatLng,
  val isAdd: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("fullAddress", this.fullAddress)
    result.putString("streetAddress", this.streetAddress)
    // The storage call is chosen at run time by checking which interface LatLng implements. If it
    // implements neither, the conversion throws UnsupportedOperationException before isAdd is
    // written.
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

  /**
   * Builds a fresh handle with the same keys and values as toBundle, so fromSavedStateHandle can
   * read back what this writes.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("fullAddress", this.fullAddress)
    result.set("streetAddress", this.streetAddress)
    if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.set("latLng", this.latLng as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.set("latLng", this.latLng as Serializable)
    } else {
      throw UnsupportedOperationException(LatLng::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("isAdd", this.isAdd)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LocationPickerFragmentArgs {
      // The class loader is set before any read so that a Parcelable or Serializable LatLng can be
      // rebuilt with this app's classes.
      bundle.setClassLoader(LocationPickerFragmentArgs::class.java.classLoader)
      val __fullAddress : String?
      if (bundle.containsKey("fullAddress")) {
        // A key that is present but holds null is rejected separately from an absent key. Both
        // cases throw, but with different messages.
        __fullAddress = bundle.getString("fullAddress")
        if (__fullAddress == null) {
          throw IllegalArgumentException("Argument \"fullAddress\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fullAddress\" is missing and does not have an android:defaultValue")
      }
      val __streetAddress : String?
      if (bundle.containsKey("streetAddress")) {
        __streetAddress = bundle.getString("streetAddress")
        if (__streetAddress == null) {
          throw IllegalArgumentException("Argument \"streetAddress\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"streetAddress\" is missing and does not have an android:defaultValue")
      }
      val __latLng : com.google.android.gms.maps.model.LatLng?
      if (bundle.containsKey("latLng")) {
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          // The untyped value is cast to LatLng, so a stored value of another type fails here with
          // ClassCastException rather than IllegalArgumentException.
          __latLng = bundle.get("latLng") as com.google.android.gms.maps.model.LatLng?
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__latLng == null) {
          throw IllegalArgumentException("Argument \"latLng\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"latLng\" is missing and does not have an android:defaultValue")
      }
      val __isAdd : Boolean
      // isAdd is optional. For example, a bundle holding only the three required keys yields isAdd
      // = false.
      if (bundle.containsKey("isAdd")) {
        __isAdd = bundle.getBoolean("isAdd")
      } else {
        __isAdd = false
      }
      return LocationPickerFragmentArgs(__fullAddress, __streetAddress, __latLng, __isAdd)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LocationPickerFragmentArgs {
      val __fullAddress : String?
      if (savedStateHandle.contains("fullAddress")) {
        __fullAddress = savedStateHandle["fullAddress"]
        if (__fullAddress == null) {
          throw IllegalArgumentException("Argument \"fullAddress\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fullAddress\" is missing and does not have an android:defaultValue")
      }
      val __streetAddress : String?
      if (savedStateHandle.contains("streetAddress")) {
        __streetAddress = savedStateHandle["streetAddress"]
        if (__streetAddress == null) {
          throw IllegalArgumentException("Argument \"streetAddress\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"streetAddress\" is missing and does not have an android:defaultValue")
      }
      val __latLng : com.google.android.gms.maps.model.LatLng?
      if (savedStateHandle.contains("latLng")) {
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          // The handle's get is generic, so the value is taken as the declared LatLng? type
          // without an explicit cast.
          __latLng = savedStateHandle["latLng"]
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__latLng == null) {
          throw IllegalArgumentException("Argument \"latLng\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"latLng\" is missing and does not have an android:defaultValue")
      }
      // Unlike fromBundle, a present isAdd key holding null is rejected here. The handle can store
      // null, whereas Bundle.getBoolean would return false.
      val __isAdd : Boolean?
      if (savedStateHandle.contains("isAdd")) {
        __isAdd = savedStateHandle["isAdd"]
        if (__isAdd == null) {
          throw IllegalArgumentException("Argument \"isAdd\" of type boolean does not support null values")
        }
      } else {
        __isAdd = false
      }
      return LocationPickerFragmentArgs(__fullAddress, __streetAddress, __latLng, __isAdd)
    }
  }
}
