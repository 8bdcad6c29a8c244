/*
 * Holds the two arguments of the dispatch help screen and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "source" and "subscriptionExpired". Both writers store both
 * keys. Both readers use false when "subscriptionExpired" is absent but throw
 * IllegalArgumentException when "source" is absent, so source is the one required value. The
 * SavedStateHandle reader also throws when a key is present but holds null.
 */
package com.lansalor.safe.dashboard.dispatchHelp

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * source has no default and must always be supplied, while subscriptionExpired defaults to false,
 * the same fallback both readers use for a missing key.
 */
data class DispatchHelpFragmentArgs(
    val source: Int,
    val subscriptionExpired: Boolean = false
) : NavArgs {
    /**
     * The key strings here must match the ones fromBundle reads, or a round trip loses source and
     * throws.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("subscriptionExpired", this.subscriptionExpired)
        result.putInt("source", this.source)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("subscriptionExpired", this.subscriptionExpired)
        result.set("source", this.source)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DispatchHelpFragmentArgs {
            // Points the bundle's class loader at this class's loader before any value is read
            // from it.
            bundle.classLoader = DispatchHelpFragmentArgs::class.java.classLoader
            val __subscriptionExpired : Boolean
            // Example: a bundle holding only source = 3 yields DispatchHelpFragmentArgs(3, false).
            if (bundle.containsKey("subscriptionExpired")) {
                __subscriptionExpired = bundle.getBoolean("subscriptionExpired")
            } else {
                __subscriptionExpired = false
            }
            val __source : Int
            // containsKey is checked first because getInt returns 0 for a missing key, which would
            // hide that source was never set.
            if (bundle.containsKey("source")) {
                __source = bundle.getInt("source")
            } else {
                throw IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue")
            }
            return DispatchHelpFragmentArgs(__source, __subscriptionExpired)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            DispatchHelpFragmentArgs {
            // The nullable local separates a key stored with null, which throws, from a missing
            // key, which falls back to false.
            val __subscriptionExpired : Boolean?
            if (savedStateHandle.contains("subscriptionExpired")) {
                __subscriptionExpired = savedStateHandle["subscriptionExpired"]
                if (__subscriptionExpired == null) {
                    throw IllegalArgumentException("Argument \"subscriptionExpired\" of type boolean does not support null values")
                }
            } else {
                __subscriptionExpired = false
            }
            val __source : Int?
            if (savedStateHandle.contains("source")) {
                __source = savedStateHandle["source"]
                if (__source == null) {
                    throw IllegalArgumentException("Argument \"source\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue")
            }
            // Both locals are non-null here after the checks above, so they pass as Int and
            // Boolean.
            return DispatchHelpFragmentArgs(__source, __subscriptionExpired)
        }
    }
}
