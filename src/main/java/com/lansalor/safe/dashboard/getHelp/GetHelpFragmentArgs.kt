/*
 * Carries the six navigation arguments for the get-help screen and converts them to and from a
 * Bundle or a SavedStateHandle under fixed string keys. The writers always store every key. The
 * readers require each of the five string keys to be present but accept a null value for them, and
 * shouldRecord falls back to true when its key is absent. The key names in the writers and readers
 * must stay identical, or a round trip such as fromBundle(toBundle()) would throw.
 */
package com.lansalor.safe.dashboard.getHelp

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Location and identity values are kept as nullable strings; nothing here parses latitude or
 * longitude.
 */
data class GetHelpFragmentArgs(
    val alertId: String?,
    val alarmForUserID: String?,
    val latitude: String?,
    val longitude: String?,
    val name: String?,
    val shouldRecord: Boolean = true,
) : NavArgs {
    /**
     * Writes all six keys, including those whose value is null, so fromBundle on the result finds
     * every required key and returns an equal object.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("alertId", this.alertId)
        result.putString("alarmForUserID", this.alarmForUserID)
        result.putString("latitude", this.latitude)
        result.putString("longitude", this.longitude)
        result.putString("name", this.name)
        result.putBoolean("shouldRecord", this.shouldRecord)
        return result
    }

    /**
     * Mirrors toBundle for a SavedStateHandle with the same keys, so fromSavedStateHandle can read
     * the result back.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("alertId", this.alertId)
        result.set("alarmForUserID", this.alarmForUserID)
        result.set("latitude", this.latitude)
        result.set("longitude", this.longitude)
        result.set("name", this.name)
        result.set("shouldRecord", this.shouldRecord)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GetHelpFragmentArgs {
            // Sets the loader the bundle uses to unparcel its contents before the first value is
            // read.
            bundle.setClassLoader(GetHelpFragmentArgs::class.java.classLoader)
            val __alertId : String?
            if (bundle.containsKey("alertId")) {
                __alertId = bundle.getString("alertId")
            } else {
                throw IllegalArgumentException("Required argument \"alertId\" is missing and does not have an android:defaultValue")
            }
            val __alarmForUserID : String?
            if (bundle.containsKey("alarmForUserID")) {
                __alarmForUserID = bundle.getString("alarmForUserID")
            } else {
                throw IllegalArgumentException("Required argument \"alarmForUserID\" is missing and does not have an android:defaultValue")
            }
            val __latitude : String?
            if (bundle.containsKey("latitude")) {
                __latitude = bundle.getString("latitude")
            } else {
                throw IllegalArgumentException("Required argument \"latitude\" is missing and does not have an android:defaultValue")
            }
            val __longitude : String?
            if (bundle.containsKey("longitude")) {
                __longitude = bundle.getString("longitude")
            } else {
                throw IllegalArgumentException("Required argument \"longitude\" is missing and does not have an android:defaultValue")
            }
            val __name : String?
            if (bundle.containsKey("name")) {
                __name = bundle.getString("name")
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            // A bundle holding only the five string keys yields shouldRecord = true, matching the
            // constructor default.
            val __shouldRecord : Boolean
            if (bundle.containsKey("shouldRecord")) {
                __shouldRecord = bundle.getBoolean("shouldRecord")
            } else {
                __shouldRecord = true
            }
            return GetHelpFragmentArgs(__alertId, __alarmForUserID, __latitude, __longitude, __name, __shouldRecord)
        }

        /**
         * Runs the same checks as fromBundle, but also rejects a shouldRecord key that is present
         * and holds null, since the property is a non-null Boolean.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GetHelpFragmentArgs {
            val __alertId : String?
            if (savedStateHandle.contains("alertId")) {
                // A key that is present with a null value is accepted and gives a null property;
                // only an absent key throws.
                __alertId = savedStateHandle["alertId"]
            } else {
                throw IllegalArgumentException("Required argument \"alertId\" is missing and does not have an android:defaultValue")
            }
            val __alarmForUserID : String?
            if (savedStateHandle.contains("alarmForUserID")) {
                __alarmForUserID = savedStateHandle["alarmForUserID"]
            } else {
                throw IllegalArgumentException("Required argument \"alarmForUserID\" is missing and does not have an android:defaultValue")
            }
            val __latitude : String?
            if (savedStateHandle.contains("latitude")) {
                __latitude = savedStateHandle["latitude"]
            } else {
                throw IllegalArgumentException("Required argument \"latitude\" is missing and does not have an android:defaultValue")
            }
            val __longitude : String?
            if (savedStateHandle.contains("longitude")) {
                __longitude = savedStateHandle["longitude"]
            } else {
                throw IllegalArgumentException("Required argument \"longitude\" is missing and does not have an android:defaultValue")
            }
            val __name : String?
            if (savedStateHandle.contains("name")) {
                __name = savedStateHandle["name"]
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            val __shouldRecord : Boolean?
            if (savedStateHandle.contains("shouldRecord")) {
                __shouldRecord = savedStateHandle["shouldRecord"]
                if (__shouldRecord == null) {
                    throw IllegalArgumentException("Argument \"shouldRecord\" of type boolean does not support null values")
                }
            } else {
                __shouldRecord = true
            }
            return GetHelpFragmentArgs(__alertId, __alarmForUserID, __latitude,
                    __longitude, __name, __shouldRecord)
        }
    }
}
