/*
 * Carries the one required Int argument, serviceType, to and from the swipe-dispatch screen.
 * toBundle and toSavedStateHandle store it under the key "serviceType", and fromBundle and
 * fromSavedStateHandle read that same key back, so the key string must match in all four places.
 * Neither reader falls back to a default: a missing value throws IllegalArgumentException.
 */
package com.lansalor.safe.dashboard.swipeDispatch

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SwipeDispatchFragmentArgs(
    val serviceType: Int
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("serviceType", this.serviceType)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("serviceType", this.serviceType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SwipeDispatchFragmentArgs {
            bundle.classLoader = SwipeDispatchFragmentArgs::class.java.classLoader
            val __serviceType : Int
            // Bundle.getInt would return 0 for an absent key, so presence is checked first and a
            // missing key fails instead of silently becoming service type 0.
            if (bundle.containsKey("serviceType")) {
                __serviceType = bundle.getInt("serviceType")
            } else {
                throw IllegalArgumentException("Required argument \"serviceType\" is missing and does not have an android:defaultValue")
            }
            return SwipeDispatchFragmentArgs(__serviceType)
        }

        @Suppress("DEPRECATION", "USELESS_CAST")
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SwipeDispatchFragmentArgs {
            val __serviceType : Int?
            if (savedStateHandle.contains("serviceType")) {
                __serviceType = savedStateHandle["serviceType"]
                // A SavedStateHandle can hold the key with a null value, so presence alone is not
                // enough; this null check also lets the constructor below receive a non-null Int
                // through a smart cast.
                if (__serviceType == null) {
                    throw IllegalArgumentException("Argument \"serviceType\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"serviceType\" is missing and does not have an android:defaultValue")
            }
            return SwipeDispatchFragmentArgs(__serviceType)
        }
    }
}
