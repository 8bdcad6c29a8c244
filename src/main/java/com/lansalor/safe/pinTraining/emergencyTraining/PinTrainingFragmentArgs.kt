/*
 * Holds the three boolean flags the fragment is opened with and converts them to and from a Bundle
 * or a SavedStateHandle. The keys are "isCreateMode", "isButtonSetupMode" and "oneTapMode". On
 * read, a missing key becomes false, matching the constructor defaults, so an empty Bundle yields
 * all-false args. The key strings are the only link between writer and reader, so they must match
 * here and in the directions class.
 */
package com.lansalor.safe.pinTraining.emergencyTraining

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The fragment's navArgs() delegate builds this from the fragment's arguments Bundle via
 * fromBundle.
 */
data class PinTrainingFragmentArgs(
    val isCreateMode: Boolean = false,
    val isButtonSetupMode: Boolean = false,
    val oneTapMode: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putBoolean("isCreateMode", this.isCreateMode)
        __result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
        __result.putBoolean("oneTapMode", this.oneTapMode)
        return __result
    }

    /**
     * Mirrors toBundle with the same keys, so fromSavedStateHandle can read the result back
     * unchanged.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result.set("isCreateMode", this.isCreateMode)
        __result.set("isButtonSetupMode", this.isButtonSetupMode)
        __result.set("oneTapMode", this.oneTapMode)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PinTrainingFragmentArgs {
            // The class loader is set before any read, because the Bundle uses it when unpacking
            // its contents.
            bundle.classLoader = PinTrainingFragmentArgs::class.java.classLoader
            val __isCreateMode : Boolean
            // Each flag is read only when its key is present and otherwise falls back to false;
            // for example, a Bundle holding only isCreateMode=true gives (true, false, false).
            if (bundle.containsKey("isCreateMode")) {
                __isCreateMode = bundle.getBoolean("isCreateMode")
            } else {
                __isCreateMode = false
            }
            val __isButtonSetupMode : Boolean
            if (bundle.containsKey("isButtonSetupMode")) {
                __isButtonSetupMode = bundle.getBoolean("isButtonSetupMode")
            } else {
                __isButtonSetupMode = false
            }
            val __oneTapMode : Boolean
            if (bundle.containsKey("oneTapMode")) {
                __oneTapMode = bundle.getBoolean("oneTapMode")
            } else {
                __oneTapMode = false
            }
            return PinTrainingFragmentArgs(__isCreateMode, __isButtonSetupMode, __oneTapMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PinTrainingFragmentArgs {
            // The type is nullable because a handle can hold a key whose value is null. That case
            // throws IllegalArgumentException, while an absent key quietly becomes false.
            val __isCreateMode : Boolean?
            if (savedStateHandle.contains("isCreateMode")) {
                __isCreateMode = savedStateHandle["isCreateMode"]
                if (__isCreateMode == null) {
                    throw IllegalArgumentException("Argument \"isCreateMode\" of type boolean does not support null values")
                }
            } else {
                __isCreateMode = false
            }
            val __isButtonSetupMode : Boolean?
            if (savedStateHandle.contains("isButtonSetupMode")) {
                __isButtonSetupMode = savedStateHandle["isButtonSetupMode"]
                if (__isButtonSetupMode == null) {
                    throw IllegalArgumentException("Argument \"isButtonSetupMode\" of type boolean does not support null values")
                }
            } else {
                __isButtonSetupMode = false
            }
            val __oneTapMode : Boolean?
            if (savedStateHandle.contains("oneTapMode")) {
                __oneTapMode = savedStateHandle["oneTapMode"]
                if (__oneTapMode == null) {
                    throw IllegalArgumentException("Argument \"oneTapMode\" of type boolean does not support null values")
                }
            } else {
                __oneTapMode = false
            }
            return PinTrainingFragmentArgs(__isCreateMode, __isButtonSetupMode, __oneTapMode)
        }
    }
}
