/*
 * Carries the arguments of the add-contact name screen: a required phone number and a standalone
 * flag that defaults to false. toBundle and toSavedStateHandle write both values under the keys
 * "phoneNumber" and "isInStandaloneFragment", and fromBundle and fromSavedStateHandle read those
 * same keys back. The keys must therefore stay identical in all four methods for a round trip to
 * work. Reading rejects a missing or null phone number with IllegalArgumentException.
 */
package com.lansalor.safe.dashboard.addContact

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * phoneNumber has no default, so every caller must supply it.
 */
data class AddSafetyContactNameFragmentArgs(
        val phoneNumber: String,
        val isInStandaloneFragment: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("isInStandaloneFragment", this.isInStandaloneFragment)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("phoneNumber", this.phoneNumber)
        result.set("isInStandaloneFragment", this.isInStandaloneFragment)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddSafetyContactNameFragmentArgs {
            bundle.setClassLoader(AddSafetyContactNameFragmentArgs::class.java.classLoader)
            val `__phoneNumber`: String?
            if (bundle.containsKey("phoneNumber")) {
                `__phoneNumber` = bundle.getString("phoneNumber")
                if (`__phoneNumber` == null) {
                    throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            // An absent flag falls back to false, the same as the constructor default.
            // Bundle.getBoolean also yields false when the stored value is null or not a Boolean,
            // so this path never throws for the flag.
            val `__isInStandaloneFragment`: Boolean = if (bundle.containsKey("isInStandaloneFragment")) {
                bundle.getBoolean("isInStandaloneFragment")
            } else {
                false
            }
            return AddSafetyContactNameFragmentArgs(`__phoneNumber`, `__isInStandaloneFragment`)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AddSafetyContactNameFragmentArgs {
            val `__phoneNumber`: String?
            if (savedStateHandle.contains("phoneNumber")) {
                `__phoneNumber` = savedStateHandle["phoneNumber"]
                if (`__phoneNumber` == null) {
                    throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            // Unlike the Bundle path, a present key holding null throws here. A handle with
            // isInStandaloneFragment set to null fails, while an absent key gives false.
            val `__isInStandaloneFragment`: Boolean = if (savedStateHandle.contains("isInStandaloneFragment")) {
                val __isInStandaloneFragment :Boolean? = savedStateHandle["isInStandaloneFragment"]
                if (__isInStandaloneFragment == null) {
                    throw IllegalArgumentException("Argument \"isInStandaloneFragment\" of type boolean does not support null values")
                }
                __isInStandaloneFragment!!
            } else {
                false
            }
            return AddSafetyContactNameFragmentArgs(`__phoneNumber`, `__isInStandaloneFragment`)
        }
    }
}
