/*
 * Converts the single nullable alarmPersonName argument between a typed value and a Bundle or
 * SavedStateHandle, all under the same "alarmPersonName" key. When reading, the key must be
 * present but its value may be null. A missing key throws IllegalArgumentException instead of
 * falling back to a default.
 */
package com.lansalor.safe.dashboard.alertCanceled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class AlertCanceledFragmentArgs(
    public val alarmPersonName: String?,
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("alarmPersonName", this.alarmPersonName)
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("alarmPersonName", this.alarmPersonName)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): AlertCanceledFragmentArgs {
            // Sets the class loader before any value is read from the bundle.
            bundle.classLoader = AlertCanceledFragmentArgs::class.java.classLoader
            val __alarmPersonName : String?
            if (bundle.containsKey("alarmPersonName")) {
                __alarmPersonName = bundle.getString("alarmPersonName")
            } else {
                throw IllegalArgumentException("Required argument \"alarmPersonName\" is missing and does not have an android:defaultValue")
            }
            return AlertCanceledFragmentArgs(__alarmPersonName)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AlertCanceledFragmentArgs {
            val __alarmPersonName : String?
            if (savedStateHandle.contains("alarmPersonName")) {
                __alarmPersonName = savedStateHandle["alarmPersonName"]
            } else {
                throw IllegalArgumentException("Required argument \"alarmPersonName\" is missing and does not have an android:defaultValue")
            }
            return AlertCanceledFragmentArgs(__alarmPersonName)
        }
    }
}
