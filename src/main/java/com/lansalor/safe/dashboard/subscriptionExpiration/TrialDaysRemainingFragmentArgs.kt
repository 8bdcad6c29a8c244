/*
 * Holds the dialog's one required integer argument and converts it to and from a Bundle and a
 * SavedStateHandle, both under the key days_remaining. Both readers throw IllegalArgumentException
 * when the key is missing, and the handle reader also rejects a stored null. Storing 3 with
 * toBundle and reading it back with fromBundle gives an equal object.
 */
package com.lansalor.safe.dashboard.subscriptionExpiration

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * As a data class, two instances are equal when their daysRemaining values match.
 */
data class TrialDaysRemainingFragmentArgs(
    val daysRemaining: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("days_remaining", this.daysRemaining)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("days_remaining", this.daysRemaining)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TrialDaysRemainingFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = TrialDaysRemainingFragmentArgs::class.java.classLoader
            val __days_remaining : Int
            // Needed because getInt returns 0 for a missing key, so without this check a missing
            // argument could not be told apart from a real 0.
            if (bundle.containsKey("days_remaining")) {
                __days_remaining = bundle.getInt("days_remaining")
            } else {
                throw IllegalArgumentException("Required argument \"days_remaining\" is missing and does not have an android:defaultValue")
            }
            return TrialDaysRemainingFragmentArgs(__days_remaining)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                TrialDaysRemainingFragmentArgs {
            val __days_remaining : Int?
            if (savedStateHandle.contains("days_remaining")) {
                // The key can be present but hold null, which an Int argument cannot accept.
                __days_remaining = savedStateHandle["days_remaining"]
                if (__days_remaining == null) {
                    throw IllegalArgumentException("Argument \"days_remaining\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"days_remaining\" is missing and does not have an android:defaultValue")
            }
            // After the null check, the value is smart-cast to Int for the constructor.
            return TrialDaysRemainingFragmentArgs(__days_remaining)
        }
    }
}
