/*
 * Carries the add-place screen's one navigation argument, a nullable geofence, to and from a
 * Bundle or SavedStateHandle under the key "geofence". The two writers and the two readers must
 * use that same key. Each of them decides at runtime how to store the value by checking whether
 * GeofenceEntity implements Parcelable, then Serializable.
 */
package com.lansalor.safe.dashboard.addPlace

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import java.io.Serializable

data class AddPlaceFragmentArgs(
    val geofence: GeofenceEntity?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is always stored as
        // Parcelable. A null geofence is still written under the same key.
        if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
            result.putParcelable("geofence", this.geofence as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
            result.putSerializable("geofence", this.geofence as Serializable?)
        } else {
            // Reached only when GeofenceEntity implements neither interface, so every call fails
            // the same way whatever the geofence value is.
            throw UnsupportedOperationException(GeofenceEntity::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
            result.set("geofence", this.geofence as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
            result.set("geofence", this.geofence as Serializable?)
        } else {
            throw UnsupportedOperationException(GeofenceEntity::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddPlaceFragmentArgs {
            // Setting the class loader first lets the bundle find the GeofenceEntity class when it
            // unparcels the stored value.
            bundle.classLoader = AddPlaceFragmentArgs::class.java.classLoader
            val __geofence : GeofenceEntity?
            if (bundle.containsKey("geofence")) {
                if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java) ||
                        Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
                    // One cast covers both storage forms, since either way the stored object comes
                    // back as a GeofenceEntity.
                    __geofence = bundle.get("geofence") as GeofenceEntity?
                } else {
                    throw UnsupportedOperationException(GeofenceEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"geofence\" is missing and does not have an android:defaultValue")
            }
            return AddPlaceFragmentArgs(__geofence)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AddPlaceFragmentArgs {
            val __geofence : GeofenceEntity?
            if (savedStateHandle.contains("geofence")) {
                if (Parcelable::class.java.isAssignableFrom(GeofenceEntity::class.java) ||
                        Serializable::class.java.isAssignableFrom(GeofenceEntity::class.java)) {
                    // The typed get casts to the expected GeofenceEntity; unlike fromBundle, no
                    // class loader is set before reading.
                    __geofence = savedStateHandle["geofence"]
                } else {
                    throw UnsupportedOperationException(GeofenceEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"geofence\" is missing and does not have an android:defaultValue")
            }
            return AddPlaceFragmentArgs(__geofence)
        }
    }
}
