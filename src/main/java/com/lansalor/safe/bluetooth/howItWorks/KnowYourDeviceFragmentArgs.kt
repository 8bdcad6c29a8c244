/*
 * Carries the single fromDeviceInfo flag for the know-your-device screen and converts it to and
 * from a Bundle or a SavedStateHandle under the key "fromDeviceInfo". The to* methods write the
 * flag, and the companion's from* methods read it back. Both readers reject a missing key, because
 * the flag has no default value.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class KnowYourDeviceFragmentArgs(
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
        fun fromBundle(bundle: Bundle): KnowYourDeviceFragmentArgs {
            bundle.classLoader = KnowYourDeviceFragmentArgs::class.java.classLoader
            val __fromDeviceInfo : Boolean
            // The key must be present because getBoolean would otherwise return false for a
            // missing key, hiding a navigation call that forgot the argument.
            if (bundle.containsKey("fromDeviceInfo")) {
                __fromDeviceInfo = bundle.getBoolean("fromDeviceInfo")
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            return KnowYourDeviceFragmentArgs(__fromDeviceInfo)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                KnowYourDeviceFragmentArgs {
            val __fromDeviceInfo : Boolean?
            if (savedStateHandle.contains("fromDeviceInfo")) {
                __fromDeviceInfo = savedStateHandle["fromDeviceInfo"]
                // A SavedStateHandle can hold an explicit null under the key, so presence alone is
                // not enough. A stored null is rejected rather than treated as false.
                if (__fromDeviceInfo == null) {
                    throw IllegalArgumentException("Argument \"fromDeviceInfo\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
            }
            return KnowYourDeviceFragmentArgs(__fromDeviceInfo)
        }
    }
}
