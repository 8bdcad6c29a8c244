/*
 * Carries the single required member_id navigation argument for the check-in screen and converts
 * it to and from a Bundle or SavedStateHandle. Both readers reject a missing key and a null value
 * with IllegalArgumentException, so a built instance always holds a non-null id.
 */
package com.lansalor.safe.dashboard.checkIn

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CheckInFragmentArgs(
    val memberId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("member_id", this.memberId)
        return bundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        savedStateHandle["member_id"] = this.memberId
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CheckInFragmentArgs {
            // Sets the class loader before reading so the bundle unparcels its contents with this
            // class's loader.
            bundle.classLoader = CheckInFragmentArgs::class.java.classLoader
            // A key that exists but maps to null passes this check and is caught by the elvis
            // throw below.
            if (!bundle.containsKey("member_id")) {
                throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
            } else {
                val memberId = bundle.getString("member_id")
                    ?: throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
                return CheckInFragmentArgs(memberId)
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CheckInFragmentArgs {
            if (!savedStateHandle.contains("member_id")) {
                throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
            } else {
                val memberId = savedStateHandle.get<String>("member_id")
                    ?: throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value")
                return CheckInFragmentArgs(memberId)
            }
        }
    }
}
