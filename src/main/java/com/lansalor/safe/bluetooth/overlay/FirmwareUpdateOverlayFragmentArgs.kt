/*
 * Holds the overlay's two required string arguments, the update file path and the MD5 sum, and
 * converts them to and from a Bundle or a SavedStateHandle. The writers and readers share the keys
 * "updateFilePath" and "md5Sum", so renaming a key on one side breaks the other. Both readers
 * insist that each key is present and non-null and throw IllegalArgumentException otherwise,
 * because neither argument has a default. Empty strings pass every check.
 */
package com.lansalor.safe.bluetooth.overlay

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FirmwareUpdateOverlayFragmentArgs(
    val updateFilePath: String,
    val md5Sum: String
) : NavArgs {
    /**
     * For example, args("/fw/update.bin", "abc") gives a Bundle with those two entries, and
     * fromBundle on it returns an instance equal to the original, since data class equality
     * compares both fields.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("updateFilePath", this.updateFilePath)
        result.putString("md5Sum", this.md5Sum)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("updateFilePath", this.updateFilePath)
        result.set("md5Sum", this.md5Sum)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FirmwareUpdateOverlayFragmentArgs {
            // The class loader is set before any value is read, so unparcelling resolves classes
            // against the app's own loader.
            bundle.classLoader = FirmwareUpdateOverlayFragmentArgs::class.java.classLoader
            val __updateFilePath : String?
            if (bundle.containsKey("updateFilePath")) {
                __updateFilePath = bundle.getString("updateFilePath")
                if (__updateFilePath == null) {
                    throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"updateFilePath\" is missing and does not have an android:defaultValue")
            }
            val __md5Sum : String?
            if (bundle.containsKey("md5Sum")) {
                __md5Sum = bundle.getString("md5Sum")
                if (__md5Sum == null) {
                    throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"md5Sum\" is missing and does not have an android:defaultValue")
            }
            // Reached only when both values are non-null, so the smart-cast Strings fill the
            // non-null constructor parameters.
            return FirmwareUpdateOverlayFragmentArgs(__updateFilePath, __md5Sum)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                FirmwareUpdateOverlayFragmentArgs {
            val __updateFilePath : String?
            if (savedStateHandle.contains("updateFilePath")) {
                // The value type is inferred from the String? declaration; a stored null is caught
                // by the check below.
                __updateFilePath = savedStateHandle["updateFilePath"]
                if (__updateFilePath == null) {
                    throw IllegalArgumentException("Argument \"updateFilePath\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"updateFilePath\" is missing and does not have an android:defaultValue")
            }
            val __md5Sum : String?
            if (savedStateHandle.contains("md5Sum")) {
                __md5Sum = savedStateHandle["md5Sum"]
                if (__md5Sum == null) {
                    throw IllegalArgumentException("Argument \"md5Sum\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"md5Sum\" is missing and does not have an android:defaultValue")
            }
            return FirmwareUpdateOverlayFragmentArgs(__updateFilePath, __md5Sum)
        }
    }
}
