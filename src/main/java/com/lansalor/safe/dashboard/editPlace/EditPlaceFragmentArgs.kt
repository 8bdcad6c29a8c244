/*
 * Carries one required GeofenceEntity between navigation destinations, writing it under the key
 * "geofence" into a Bundle or SavedStateHandle and reading it back. Each direction uses Parcelable
 * storage first, falls back to Serializable, and otherwise throws UnsupportedOperationException.
 * These checks test the declared class, so every call takes the same branch. The readers reject a
 * missing key or a stored null with IllegalArgumentException, so a round trip through either
 * container returns an equal object or fails.
 */
package com.lansalor.safe.dashboard.editPlace

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import java.io.Serializable

data class EditPlaceFragmentArgs(
  val geofence: GeofenceEntity
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // If GeofenceEntity implements both interfaces the Parcelable branch wins, and the cast cannot
    // fail because the class check has already passed.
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

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
      result.set("geofence", this.geofence as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
      result.set("geofence", this.geofence as Serializable)
    } else {
      throw UnsupportedOperationException(GeofenceEntity::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditPlaceFragmentArgs {
      // The class loader is set before reading so the Bundle can unmarshal the stored
      // GeofenceEntity class.
      bundle.setClassLoader(EditPlaceFragmentArgs::class.java.classLoader)
      val __geofence : GeofenceEntity?
      if (bundle.containsKey("geofence")) {
        if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
          // A value of some other type under this key fails this cast with ClassCastException
          // rather than reaching the argument checks below.
          __geofence = bundle.get("geofence") as GeofenceEntity?
        } else {
          throw UnsupportedOperationException(GeofenceEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is still rejected, because the property is
        // non-null.
        if (__geofence == null) {
          throw IllegalArgumentException("Argument \"geofence\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"geofence\" is missing and does not have an android:defaultValue")
      }
      return EditPlaceFragmentArgs(__geofence)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditPlaceFragmentArgs {
      // Reads the same key as fromBundle, so toSavedStateHandle followed by this call gives back
      // an equal object.
      val __geofence : GeofenceEntity?
      if (savedStateHandle.contains("geofence")) {
        if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
          __geofence = savedStateHandle.get<GeofenceEntity?>("geofence")
        } else {
          throw UnsupportedOperationException(GeofenceEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__geofence == null) {
          throw IllegalArgumentException("Argument \"geofence\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"geofence\" is missing and does not have an android:defaultValue")
      }
      return EditPlaceFragmentArgs(__geofence)
    }
  }
}
