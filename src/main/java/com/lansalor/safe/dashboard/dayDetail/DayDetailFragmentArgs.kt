package com.lansalor.safe.dashboard.dayDetail

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Arguments for the day detail screen. familyMember is required and never null. Both the Bundle
 * and the SavedStateHandle round trips use the key "familyMember".
 */
data class DayDetailFragmentArgs(
    val familyMember: String
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // The bundle key must match "familyMember" as read in fromBundle and fromSavedStateHandle.
        bundle.putString("familyMember", this.familyMember)
        return bundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        // This key must match the one checked and read in fromSavedStateHandle.
        savedStateHandle["familyMember"] = this.familyMember
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DayDetailFragmentArgs {
            // The class loader is set before reading so values in the bundle can be resolved.
            bundle.classLoader = DayDetailFragmentArgs::class.java.classLoader
            // A missing key and a null value are rejected with separate messages, so the two cases
            // can be told apart.
            if (!bundle.containsKey("familyMember")) {
                throw IllegalArgumentException("Required argument \"familyMember\" is missing and does not have an android:defaultValue")
            } else {
                val familyMember = bundle.getString("familyMember")
                    ?: throw IllegalArgumentException("Argument \"familyMember\" is marked as non-null but was passed a null value.")
                return DayDetailFragmentArgs(familyMember)
            }
        }

        /**
         * Throws IllegalArgumentException rather than returning a default, since the argument has
         * none.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DayDetailFragmentArgs {
            // Same rules as fromBundle: the key must exist and hold a non-null String, otherwise
            // IllegalArgumentException.
            if (!savedStateHandle.contains("familyMember")) {
                throw IllegalArgumentException("Required argument \"familyMember\" is missing and does not have an android:defaultValue")
            } else {
                val familyMember = savedStateHandle.get<String>("familyMember")
                    ?: throw IllegalArgumentException("Argument \"familyMember\" is marked as non-null but was passed a null value")
                return DayDetailFragmentArgs(familyMember)
            }
        }
    }
}
