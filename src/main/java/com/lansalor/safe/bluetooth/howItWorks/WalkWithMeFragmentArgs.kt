/*
 * Holds the single required boolean argument fromDeviceInfo and converts it to and from a Bundle
 * or a SavedStateHandle under the same key. Both readers throw IllegalArgumentException when the
 * key is absent, because no default exists. The handle reader also rejects a null stored under the
 * key.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WalkWithMeFragmentArgs(
  val fromDeviceInfo: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("fromDeviceInfo", this.fromDeviceInfo)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WalkWithMeFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.setClassLoader(WalkWithMeFragmentArgs::class.java.classLoader)
      val __fromDeviceInfo : Boolean
      if (bundle.containsKey("fromDeviceInfo")) {
        // Reached only when the key is present, so getBoolean's false fallback never hides a
        // missing argument.
        __fromDeviceInfo = bundle.getBoolean("fromDeviceInfo")
      } else {
        throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
      }
      return WalkWithMeFragmentArgs(__fromDeviceInfo)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WalkWithMeFragmentArgs {
      val __fromDeviceInfo : Boolean?
      if (savedStateHandle.contains("fromDeviceInfo")) {
        // Read as a nullable Boolean because a handle can hold null under a key that is present.
        __fromDeviceInfo = savedStateHandle["fromDeviceInfo"]
        if (__fromDeviceInfo == null) {
          throw IllegalArgumentException("Argument \"fromDeviceInfo\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
      }
      return WalkWithMeFragmentArgs(__fromDeviceInfo)
    }
  }
}
