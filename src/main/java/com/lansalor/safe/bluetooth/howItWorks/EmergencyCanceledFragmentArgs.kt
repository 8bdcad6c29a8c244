/*
 * Holds the two required boolean navigation arguments of the canceled-alert screen. It converts
 * them to and from a Bundle or a SavedStateHandle under the keys fromDeviceInfo and isOneTapMode.
 * The writing and reading methods must use the same key strings, because each read looks a key up
 * by name and fails when it is absent.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EmergencyCanceledFragmentArgs(
    val fromDeviceInfo: Boolean,
    val isOneTapMode: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        // Builds a new Bundle on every call, so callers can change it without affecting this
        // instance.
        val result = Bundle()
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        result.putBoolean("isOneTapMode", this.isOneTapMode)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Writes the same keys as toBundle, so fromSavedStateHandle can read the result back.
        val result = SavedStateHandle()
        result["fromDeviceInfo"] = this.fromDeviceInfo
        result["isOneTapMode"] = this.isOneTapMode
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EmergencyCanceledFragmentArgs {
            bundle.classLoader = EmergencyCanceledFragmentArgs::class.java.classLoader
            val __fromDeviceInfo : Boolean
            // Neither argument has a default, so a missing key throws IllegalArgumentException
            // rather than falling back to false. For example, a bundle holding only
            // fromDeviceInfo=true fails on isOneTapMode.
            if (bundle.containsKey("fromDeviceInfo")) {
                __fromDeviceInfo = bundle.getBoolean("fromDeviceInfo")
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            val __isOneTapMode : Boolean
            if (bundle.containsKey("isOneTapMode")) {
                __isOneTapMode = bundle.getBoolean("isOneTapMode")
            } else {
                throw IllegalArgumentException("Required argument \"isOneTapMode\" is missing and does not have an android:defaultValue")
            }
            return EmergencyCanceledFragmentArgs(__fromDeviceInfo, __isOneTapMode)
        }

        @Suppress("CAST_NEVER_SUCCEEDS")
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                EmergencyCanceledFragmentArgs {
            val __fromDeviceInfo : Boolean?
            if (savedStateHandle.contains("fromDeviceInfo")) {
                __fromDeviceInfo = savedStateHandle["fromDeviceInfo"]
                // A key that is present but holds null is rejected as well, since both constructor
                // parameters are non-null Boolean.
                if (__fromDeviceInfo == null) {
                    throw IllegalArgumentException("Argument \"fromDeviceInfo\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            val __isOneTapMode : Boolean?
            if (savedStateHandle.contains("isOneTapMode")) {
                __isOneTapMode = savedStateHandle["isOneTapMode"]
                if (__isOneTapMode == null) {
                    throw IllegalArgumentException("Argument \"isOneTapMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isOneTapMode\" is missing and does not have an android:defaultValue")
            }
            return EmergencyCanceledFragmentArgs(__fromDeviceInfo, __isOneTapMode)
        }
    }
}
