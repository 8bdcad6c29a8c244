/*
 * Holds the birthday screen's single required navigation argument, a boolean edit-mode flag, and
 * converts it to and from a Bundle or a SavedStateHandle. Both writers store the flag under the
 * same "isEditMode" key that both readers look up, so a round trip gives back an equal object. The
 * readers throw IllegalArgumentException for a missing key instead of falling back to a default.
 * The SavedStateHandle reader also throws for a key that holds null.
 */
package com.lansalor.safe.registration.birthday

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BirthdayFragmentArgs(
    val isEditMode: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle() = Bundle().apply {
        putBoolean("isEditMode", this@BirthdayFragmentArgs.isEditMode)
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle() = SavedStateHandle().apply {
        set("isEditMode", this@BirthdayFragmentArgs.isEditMode)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BirthdayFragmentArgs {
            bundle.setClassLoader(BirthdayFragmentArgs::class.java.classLoader)
            val __isEditMode : Boolean
            if (bundle.containsKey("isEditMode")) {
                __isEditMode = bundle.getBoolean("isEditMode")
            } else {
                throw IllegalArgumentException("Required argument \"isEditMode\" is missing and does not have an android:defaultValue")
            }
            return BirthdayFragmentArgs(__isEditMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                BirthdayFragmentArgs {
            val __isEditMode : Boolean?
            if (savedStateHandle.contains("isEditMode")) {
                __isEditMode = savedStateHandle["isEditMode"]
                // A key that is present but holds null is rejected, because the constructor needs
                // a non-null Boolean.
                if (__isEditMode == null) {
                    throw IllegalArgumentException("Argument \"isEditMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"isEditMode\" is missing and does not have an android:defaultValue")
            }
            return BirthdayFragmentArgs(__isEditMode)
        }
    }
}
