/*
 * Holds the one required navigation argument, memberId, stored under the key "member_id", and
 * converts it to and from a Bundle or a SavedStateHandle. Both readers throw
 * IllegalArgumentException when the key is missing or its value is null, so an instance always
 * holds a non-null id. The writers and readers must keep using the same key for a round trip to
 * work.
 */
package com.lansalor.safe.dashboard.locationDisabled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LocationDisabledFragmentArgs(
    val memberId: String,
) : NavArgs {
    fun toBundle(): Bundle =
        Bundle().also {
            it.putString("member_id", this.memberId)
        }

    fun toSavedStateHandle(): SavedStateHandle =
        SavedStateHandle().also {
            it["member_id"] = this.memberId
        }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationDisabledFragmentArgs {
            // Sets the bundle's class loader to this class's before any value is read.
            bundle.classLoader = LocationDisabledFragmentArgs::class.java.classLoader
            val __memberId : String?
            if (bundle.containsKey("member_id")) {
                __memberId = bundle.getString("member_id")
                if (__memberId == null) {
                    throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
            }
            // For example, a bundle mapping "member_id" to "42" gives memberId "42", while an
            // empty bundle throws at the missing-key branch.
            return LocationDisabledFragmentArgs(__memberId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LocationDisabledFragmentArgs {
            val __memberId : String?
            if (savedStateHandle.contains("member_id")) {
                // The SavedStateHandle read is unchecked, so a non-String value under the key is
                // not caught by the null check.
                __memberId = savedStateHandle["member_id"]
                if (__memberId == null) {
                    throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
            }
            return LocationDisabledFragmentArgs(__memberId)
        }
    }
}
