/*
 * Holds the three arguments of the checking-for-updates screen and converts them to and from a
 * Bundle or a SavedStateHandle under the string keys fromPairingScreen, updateFilePath and md5Sum.
 * The to* methods write all three values. The from* factories read them back: fromPairingScreen is
 * required, and either string becomes empty when its key is absent. Key names must match on both
 * sides, because a renamed key makes reading fall back to the default or throw.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * fromPairingScreen has no default, so every caller must supply it. The strings default to empty,
 * which is the same value the readers use for an absent key.
 */
data class CheckingForUpdatesFragmentArgs(
    val fromPairingScreen: Boolean,
    val updateFilePath: String = "",
    val md5Sum: String = ""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("fromPairingScreen", this.fromPairingScreen)
        result.putString("updateFilePath", this.updateFilePath)
        result.putString("md5Sum", this.md5Sum)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("fromPairingScreen", this.fromPairingScreen)
        result.set("updateFilePath", this.updateFilePath)
        result.set("md5Sum", this.md5Sum)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CheckingForUpdatesFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = CheckingForUpdatesFragmentArgs::class.java.classLoader
            val fromPairingScreen: Boolean
            // The string reads sit inside this check, so a missing flag throws before either
            // string is looked up.
            if (bundle.containsKey("fromPairingScreen")) {
                fromPairingScreen = bundle.getBoolean("fromPairingScreen")
                val updateFilePath: String
                if (bundle.containsKey("updateFilePath")) {
                    // A key that is present but maps to null is rejected, not defaulted. A bundle
                    // with updateFilePath mapped to null throws, while a bundle without that key
                    // yields an empty path.
                    updateFilePath = bundle.getString("updateFilePath") ?: throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value.")
                } else {
                    updateFilePath = ""
                }

                val md5Sum: String
                if (bundle.containsKey("md5Sum")) {
                    md5Sum = bundle.getString("md5Sum") ?: throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value.")
                } else {
                    md5Sum = ""
                }

                return CheckingForUpdatesFragmentArgs(fromPairingScreen, updateFilePath, md5Sum)
            } else {
                throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CheckingForUpdatesFragmentArgs {
            val fromPairingScreen: Boolean
            if (savedStateHandle.contains("fromPairingScreen")) {
                // SavedStateHandle's get returns a nullable value, so a stored null flag is
                // rejected here. In the Bundle path, getBoolean never returns null.
                fromPairingScreen = savedStateHandle["fromPairingScreen"] ?: throw IllegalArgumentException("Argument \"fromPairingScreen\" of type boolean does not support null values")
                val updateFilePath: String
                if (savedStateHandle.contains("updateFilePath")) {
                    updateFilePath = savedStateHandle["updateFilePath"] ?: throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value")
                } else {
                    updateFilePath = ""
                }

                val md5Sum: String
                if (savedStateHandle.contains("md5Sum")) {
                    md5Sum = savedStateHandle["md5Sum"] ?: throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value")
                } else {
                    md5Sum = ""
                }

                return CheckingForUpdatesFragmentArgs(fromPairingScreen, updateFilePath, md5Sum)
            } else {
                throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
