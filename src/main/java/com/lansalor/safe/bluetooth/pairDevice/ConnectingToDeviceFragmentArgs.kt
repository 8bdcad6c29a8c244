/*
 * Carries the BluetoothDevice the connecting screen needs as a navigation argument stored under
 * the key "device". fromBundle and fromSavedStateHandle read it back, and they throw if the key is
 * absent, the stored value is null or the type can be neither parcelled nor serialized. toBundle
 * and toSavedStateHandle write the same key, so a value written by one side of each pair can be
 * read by the other.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * device is non-null. Every reader rejects a stored null rather than building an instance without
 * a device.
 */
data class ConnectingToDeviceFragmentArgs(val device: BluetoothDevice) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConnectingToDeviceFragmentArgs {
            // Sets the loader the bundle uses to unparcel its values, and it must happen before
            // the first value is read below.
            bundle.setClassLoader(ConnectingToDeviceFragmentArgs::class.java.classLoader)
            if (!bundle.containsKey("device")) {
                throw IllegalArgumentException("Required argument \"device\" is missing and does not have an android:defaultValue")
            }
            // Throws only when BluetoothDevice is neither Parcelable nor Serializable. The same
            // rule decides which put method toBundle uses.
            if (!Parcelable::class.java.isAssignableFrom(BluetoothDevice::class.java) &&
                !Serializable::class.java.isAssignableFrom(BluetoothDevice::class.java)
            ) {
                throw UnsupportedOperationException(
                        "${BluetoothDevice::class.java.name} must implement Parcelable or Serializable or must be an Enum."
                )
            }
            // A key that is present but holds null passes the containsKey check, so null is caught
            // here instead. A value of some other type makes the cast throw ClassCastException.
            val device = bundle["device"] as BluetoothDevice?
            if (device == null) {
                throw IllegalArgumentException("Argument \"device\" is marked as non-null but was passed a null value.")
            }
            return ConnectingToDeviceFragmentArgs(device)
        }

        @JvmStatic
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): ConnectingToDeviceFragmentArgs {
            // Unlike fromBundle, no class loader is set here. The value is taken straight from the
            // handle's entries.
            if (!savedStateHandle.contains("device")) {
                throw IllegalArgumentException(
                    "Required argument \"device\" is missing and does not have an android:defaultValue"
                )
            }
            if (!Parcelable::class.java.isAssignableFrom(BluetoothDevice::class.java) &&
                !Serializable::class.java.isAssignableFrom(BluetoothDevice::class.java)
            ) {
                throw UnsupportedOperationException(
                        "${BluetoothDevice::class.java.name} must implement Parcelable or Serializable " +
                    "or must be an Enum."
                )
            }
            val device = savedStateHandle["device"] as BluetoothDevice?
            if (device == null) {
                throw IllegalArgumentException(
                    "Argument \"device\" is marked as non-null but was" +
                        " passed a null value"
                )
            }
            return ConnectingToDeviceFragmentArgs(device)
        }
    }
    /**
     * Parcelable is tested first, so a type implementing both interfaces is stored with
     * putParcelable. Serializable is only the fallback.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
            result.putParcelable("device", this.device as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
            result.putSerializable("device", this.device as Serializable)
        } else {
            throw UnsupportedOperationException(
                    "${BluetoothDevice::class.java.name} must implement Parcelable or Serializable or" +
                " must be an Enum."
            )
        }
        return result
    }

    /**
     * Builds a new handle whose only entry is "device", matching toBundle so that
     * fromSavedStateHandle can read it back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
            result.set("device", this.device as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
            result.set("device", this.device as Serializable)
        } else {
            throw UnsupportedOperationException(
                    "${BluetoothDevice::class.java.name} must implement Parcelable or Serializable or" +
                " must be an Enum."
            )
        }
        return result
    }
}
