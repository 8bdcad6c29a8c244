/*
 * Holds the one required argument of the up-to-date screen and converts it to and from a Bundle or
 * a SavedStateHandle under the key fromPairingScreen. Both readers reject a missing key instead of
 * defaulting.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UpToDateFragmentArgs(
  val fromPairingScreen: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("fromPairingScreen", this.fromPairingScreen)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("fromPairingScreen", this.fromPairingScreen)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UpToDateFragmentArgs {
      // Sets the class loader before any lookup, so the bundle's contents unpack with this app's
      // classes.
      bundle.classLoader = UpToDateFragmentArgs::class.java.classLoader
      val __fromPairingScreen : Boolean
      if (bundle.containsKey("fromPairingScreen")) {
        __fromPairingScreen = bundle.getBoolean("fromPairingScreen")
      } else {
        throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
      }
      return UpToDateFragmentArgs(__fromPairingScreen)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UpToDateFragmentArgs {
      // Nullable because the handle can store null under the key even though the field is a plain
      // Boolean.
      val __fromPairingScreen : Boolean?
      if (savedStateHandle.contains("fromPairingScreen")) {
        __fromPairingScreen = savedStateHandle["fromPairingScreen"]
        // A stored null fails here rather than being read as false.
        if (__fromPairingScreen == null) {
          throw IllegalArgumentException("Argument \"fromPairingScreen\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fromPairingScreen\" is missing and does not have an android:defaultValue")
      }
      return UpToDateFragmentArgs(__fromPairingScreen)
    }
  }
}
