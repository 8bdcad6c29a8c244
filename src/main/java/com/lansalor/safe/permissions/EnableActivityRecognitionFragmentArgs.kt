/*
 * Holds the two navigation arguments of EnableActivityRecognitionFragment. It converts them to and
 * from a Bundle or a SavedStateHandle under the keys "settings_access_required" and
 * "request_code". The writing and reading sides must use identical key strings; otherwise the
 * readers fall back to the defaults false and 0 without any error.
 */
package com.lansalor.safe.permissions

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both defaults keep the fragment in normal mode with the generic description.
 */
data class EnableActivityRecognitionFragmentArgs(
    val settingsAccessRequired: Boolean = false,
    val requestCode: Int = 0,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("settings_access_required", this.settingsAccessRequired)
        result.putInt("request_code", this.requestCode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("settings_access_required", this.settingsAccessRequired)
        result.set("request_code", this.requestCode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EnableActivityRecognitionFragmentArgs {
            bundle.classLoader = EnableActivityRecognitionFragmentArgs::class.java.classLoader
            val __settingsAccessRequired : Boolean
            // A missing key yields the default. For example, a bundle holding only request_code 11
            // produces (false, 11).
            if (bundle.containsKey("settings_access_required")) {
                __settingsAccessRequired = bundle.getBoolean("settings_access_required")
            } else {
                __settingsAccessRequired = false
            }
            val __requestCode : Int
            if (bundle.containsKey("request_code")) {
                __requestCode = bundle.getInt("request_code")
            } else {
                __requestCode = 0
            }
            return EnableActivityRecognitionFragmentArgs(__settingsAccessRequired, __requestCode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                EnableActivityRecognitionFragmentArgs {
            // Declared nullable so that a key present with a null value can be detected and
            // rejected with IllegalArgumentException. An absent key still gets the default, as in
            // fromBundle.
            val __settingsAccessRequired : Boolean?
            if (savedStateHandle.contains("settings_access_required")) {
                __settingsAccessRequired = savedStateHandle["settings_access_required"]
                if (__settingsAccessRequired == null) {
                    throw IllegalArgumentException("Argument \"settings_access_required\" of type boolean does not support null values")
                }
            } else {
                __settingsAccessRequired = false
            }
            val __requestCode : Int?
            if (savedStateHandle.contains("request_code")) {
                __requestCode = savedStateHandle["request_code"]
                if (__requestCode == null) {
                    throw IllegalArgumentException("Argument \"request_code\" of type integer does not support null values")
                }
            } else {
                __requestCode = 0
            }
            return EnableActivityRecognitionFragmentArgs(__settingsAccessRequired, __requestCode)
        }
    }
}
