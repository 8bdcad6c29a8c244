/*
 * Carries the IntentSender that launches the device chooser as a navigation argument stored under
 * the key "devicePicker". fromBundle and fromSavedStateHandle rebuild it and throw if the key is
 * missing, the value is null or the type can be neither parcelled nor serialized. toBundle and
 * toSavedStateHandle write it under the same key. DeviceFoundFragment reads the value through
 * navArgs and builds its chooser request from it.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.IntentSender
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * devicePicker is non-null. Both readers reject a stored null instead of building an instance
 * without it.
 */
data class DeviceFoundFragmentArgs(val devicePicker: IntentSender) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeviceFoundFragmentArgs {
            // The loader is set before any read, so the bundle uses it when it unparcels the
            // stored value.
            bundle.setClassLoader(DeviceFoundFragmentArgs::class.java.classLoader)
            if (!bundle.containsKey("devicePicker")) {
                throw IllegalArgumentException("Required argument \"devicePicker\" is missing and does not have an android:defaultValue")
            }
            // Throws only if IntentSender is neither Parcelable nor Serializable. The writers
            // below choose their put method by the same test.
            if (!Parcelable::class.java.isAssignableFrom(IntentSender::class.java) &&
                !Serializable::class.java.isAssignableFrom(IntentSender::class.java)
            ) {
                throw UnsupportedOperationException(
                        "${IntentSender::class.java.name} must implement Parcelable or Serializable or must be an Enum."
                )
            }
            // containsKey passes for a key mapped to null, so null is rejected here. A value of
            // some other type makes the cast throw ClassCastException.
            val devicePicker = bundle["devicePicker"] as IntentSender?
            if (devicePicker == null) {
                throw IllegalArgumentException("Argument \"devicePicker\" is marked as non-null but was passed a null value.")
            }
            return DeviceFoundFragmentArgs(devicePicker)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DeviceFoundFragmentArgs {
            // No class loader is involved on this path. The value comes straight from the handle's
            // entries.
            if (!savedStateHandle.contains("devicePicker")) {
                throw IllegalArgumentException(
                    "Required argument \"devicePicker\" is missing and does not have an android:defaultValue"
                )
            }
            if (!Parcelable::class.java.isAssignableFrom(IntentSender::class.java) &&
                !Serializable::class.java.isAssignableFrom(IntentSender::class.java)
            ) {
                throw UnsupportedOperationException(
                        "${IntentSender::class.java.name} must implement Parcelable or Serializable or " +
                    "must be an Enum."
                )
            }
            val devicePicker = savedStateHandle["devicePicker"] as IntentSender?
            if (devicePicker == null) {
                throw IllegalArgumentException(
                    "Argument \"devicePicker\" is marked as non-null but was" +
                        " passed a null value"
                )
            }
            return DeviceFoundFragmentArgs(devicePicker)
        }
    }
    /**
     * Parcelable is checked before Serializable, so a type implementing both is written with
     * putParcelable.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(IntentSender::class.java)) {
            result.putParcelable("devicePicker", this.devicePicker as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(IntentSender::class.java)) {
            result.putSerializable("devicePicker", this.devicePicker as Serializable)
        } else {
            throw UnsupportedOperationException(
                    "${IntentSender::class.java.name} must implement Parcelable or Serializable or " +
                "must be an Enum."
            )
        }
        return result
    }

    /**
     * Returns a new handle holding only the "devicePicker" entry, in the form fromSavedStateHandle
     * expects.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(IntentSender::class.java)) {
            result.set("devicePicker", this.devicePicker as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(IntentSender::class.java)) {
            result.set("devicePicker", this.devicePicker as Serializable)
        } else {
            throw UnsupportedOperationException(
                    "${IntentSender::class.java.name} must implement Parcelable or Serializable or " +
                "must be an Enum."
            )
        }
        return result
    }
}
