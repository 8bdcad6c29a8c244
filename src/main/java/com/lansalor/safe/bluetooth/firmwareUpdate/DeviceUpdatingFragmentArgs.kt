/*
 * Holds the arguments of the device-updating screen (the update file path, its md5Sum and the
 * pairing flag) and converts them to and from a Bundle or a SavedStateHandle. Unlike the
 * checking-for-updates arguments, all three are required. The from* factories throw
 * IllegalArgumentException when any key is missing or when a string key maps to null. The to*
 * methods write every field, so a round trip through toBundle and then fromBundle rebuilds an
 * equal instance.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * No parameter has a default, so every caller must pass all three values. The field order differs
 * from CheckingForUpdatesFragmentArgs, so positional constructor calls must follow this order.
 */
data class DeviceUpdatingFragmentArgs(
    val updateFilePath: String,
    val md5Sum: String,
    val fromPairingScreen: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("updateFilePath", this.updateFilePath)
        result.putString("md5Sum", this.md5Sum)
        result.putBoolean("fromPairingScreen", this.fromPairingScreen)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("updateFilePath", this.updateFilePath)
        result.set("md5Sum", this.md5Sum)
        result.set("fromPairingScreen", this.fromPairingScreen)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeviceUpdatingFragmentArgs {
            bundle.classLoader = DeviceUpdatingFragmentArgs::class.java.classLoader
            // Checks run in a fixed order: updateFilePath, then md5Sum, then fromPairingScreen.
            // When several keys are missing, the error names the first one in that order. For
            // example, a bundle holding only fromPairingScreen fails on updateFilePath.
            val updateFilePath: String
            if (bundle.containsKey("updateFilePath")) {
                updateFilePath = bundle.getString("updateFilePath")
                    ?: throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value.")
                val md5Sum: String
                if (bundle.containsKey("md5Sum")) {
                    md5Sum = bundle.getString("md5Sum")
                        ?: throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value.")
                    if (bundle.containsKey("fromPairingScreen")) {
                        // getBoolean never yields null, so once the key is present no null check
                        // is needed, unlike in the SavedStateHandle path.
                        val fromPairingScreen = bundle.getBoolean("fromPairingScreen")
                        return DeviceUpdatingFragmentArgs(updateFilePath, md5Sum, fromPairingScreen)
                    } else {
                        throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
                    }
                } else {
                    throw IllegalArgumentException("Required argument \"md5Sum\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"updateFilePath\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DeviceUpdatingFragmentArgs {
            val updateFilePath: String
            if (savedStateHandle.contains("updateFilePath")) {
                updateFilePath = savedStateHandle["updateFilePath"] ?: throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value")
                val md5Sum: String
                if (savedStateHandle.contains("md5Sum")) {
                    md5Sum = savedStateHandle["md5Sum"] ?: throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value")
                    if (savedStateHandle.contains("fromPairingScreen")) {
                        // The handle's get is generic and nullable. The declared Boolean type
                        // chooses the cast, and a stored null throws.
                        val fromPairingScreen: Boolean = savedStateHandle["fromPairingScreen"] ?: throw IllegalArgumentException("Argument \"fromPairingScreen\" of type boolean does not support null values")
                        return DeviceUpdatingFragmentArgs(updateFilePath, md5Sum, fromPairingScreen)
                    } else {
                        throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
                    }
                } else {
                    throw IllegalArgumentException("Required argument \"md5Sum\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"updateFilePath\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
