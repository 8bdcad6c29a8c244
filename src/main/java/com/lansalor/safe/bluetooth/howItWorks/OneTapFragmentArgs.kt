/*
 * Holds the one required boolean, fromDeviceInfo, and converts it to and from a Bundle or a
 * SavedStateHandle. All four conversions use the key "fromDeviceInfo", so a change to the key must
 * be made everywhere. Neither reader has a default, and both throw IllegalArgumentException when
 * the key is absent.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OneTapFragmentArgs(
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
    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromBundle(bundle: Bundle): OneTapFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read.
      bundle.classLoader = OneTapFragmentArgs::class.java.classLoader
      val __fromDeviceInfo : Boolean
      // This check is needed because getBoolean returns false for a missing key, which would hide
      // an absent argument.
      if (bundle.containsKey("fromDeviceInfo")) {
        __fromDeviceInfo = bundle.getBoolean("fromDeviceInfo")
      } else {
        throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
      }
      return OneTapFragmentArgs(__fromDeviceInfo)
    }

    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OneTapFragmentArgs {
      val __fromDeviceInfo : Boolean?
      if (savedStateHandle.contains("fromDeviceInfo")) {
        __fromDeviceInfo = savedStateHandle["fromDeviceInfo"]
        // A key that is present but mapped to null is rejected rather than treated as false.
        if (__fromDeviceInfo == null) {
          throw IllegalArgumentException("Argument \"fromDeviceInfo\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fromDeviceInfo\" is missing and does not have an android:defaultValue")
      }
      return OneTapFragmentArgs(__fromDeviceInfo)
    }
  }
}
