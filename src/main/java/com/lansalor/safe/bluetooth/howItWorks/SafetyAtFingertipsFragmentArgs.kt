/*
 * Carries the single required boolean fromDeviceInfo between navigation destinations and converts
 * it to and from a Bundle or a SavedStateHandle under the key "fromDeviceInfo". Both read paths
 * throw IllegalArgumentException when the key is absent, because the argument has no default
 * value. fromSavedStateHandle also rejects a stored null.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SafetyAtFingertipsFragmentArgs(
    val fromDeviceInfo: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("fromDeviceInfo", this.fromDeviceInfo)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SafetyAtFingertipsFragmentArgs {
            // Sets the class loader before reading so that the bundle's contents unparcel with
            // this class's loader.
            bundle.setClassLoader(SafetyAtFingertipsFragmentArgs::class.java.classLoader)
            val __fromDeviceInfo : Boolean
            // A missing key would read as false from getBoolean, so presence is checked first to
            // tell a missing argument apart from a false one.
            if (bundle.containsKey("fromDeviceInfo")) {
                __fromDeviceInfo = bundle.getBoolean("fromDeviceInfo")
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            return SafetyAtFingertipsFragmentArgs(__fromDeviceInfo)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SafetyAtFingertipsFragmentArgs {
            // Nullable because the handle can hold an explicit null under the key; that case gets
            // its own error message, distinct from the one for a missing key.
            val __fromDeviceInfo : Boolean?
            if (savedStateHandle.contains("fromDeviceInfo")) {
                __fromDeviceInfo = savedStateHandle["fromDeviceInfo"]
                if (__fromDeviceInfo == null) {
                    throw IllegalArgumentException("Argument \"fromDeviceInfo\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            return SafetyAtFingertipsFragmentArgs(__fromDeviceInfo)
        }
    }
}
