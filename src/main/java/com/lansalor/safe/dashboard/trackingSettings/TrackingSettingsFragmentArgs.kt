/*
 * Holds the three navigation arguments for the tracking settings screen and converts them to and
 * from a Bundle or a SavedStateHandle. Both directions use the same string keys, so a key renamed
 * on one side must be renamed on every side. All three arguments are required. Reading a missing
 * key throws IllegalArgumentException, and so does a null userId.
 */
package com.lansalor.safe.dashboard.trackingSettings

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TrackingSettingsFragmentArgs(
  val userId: String,
  val isUserInvited: Boolean,
  val isLiveTracked: Boolean
) : NavArgs {
  /**
   * Writes every field under the keys that fromBundle expects to read back.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("userId", this.userId)
    result.putBoolean("isUserInvited", this.isUserInvited)
    result.putBoolean("isLiveTracked", this.isLiveTracked)
    return result
  }

  /**
   * Mirrors toBundle for a SavedStateHandle; the keys must match fromSavedStateHandle.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("userId", this.userId)
    result.set("isUserInvited", this.isUserInvited)
    result.set("isLiveTracked", this.isLiveTracked)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TrackingSettingsFragmentArgs {
      // The class loader is set before any value is read.
      bundle.classLoader = TrackingSettingsFragmentArgs::class.java.classLoader
      val __userId : String?
      if (bundle.containsKey("userId")) {
        __userId = bundle.getString("userId")
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      val __isUserInvited : Boolean
      if (bundle.containsKey("isUserInvited")) {
        // Bundle.getBoolean yields false instead of failing when the stored value is not a
        // boolean.
        __isUserInvited = bundle.getBoolean("isUserInvited")
      } else {
        throw IllegalArgumentException("Required argument \"isUserInvited\" is missing and does not have an android:defaultValue")
      }
      val __isLiveTracked : Boolean
      if (bundle.containsKey("isLiveTracked")) {
        __isLiveTracked = bundle.getBoolean("isLiveTracked")
      } else {
        throw IllegalArgumentException("Required argument \"isLiveTracked\" is missing and does not have an android:defaultValue")
      }
      return TrackingSettingsFragmentArgs(__userId, __isUserInvited, __isLiveTracked)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TrackingSettingsFragmentArgs {
      // Booleans are nullable here because the handle returns whatever object was stored, so a
      // present key holding null must be rejected explicitly.
      val __userId : String?
      if (savedStateHandle.contains("userId")) {
        __userId = savedStateHandle["userId"]
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      val __isUserInvited : Boolean?
      if (savedStateHandle.contains("isUserInvited")) {
        __isUserInvited = savedStateHandle["isUserInvited"]
        if (__isUserInvited == null) {
          throw IllegalArgumentException("Argument \"isUserInvited\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isUserInvited\" is missing and does not have an android:defaultValue")
      }
      val __isLiveTracked : Boolean?
      if (savedStateHandle.contains("isLiveTracked")) {
        __isLiveTracked = savedStateHandle["isLiveTracked"]
        if (__isLiveTracked == null) {
          throw IllegalArgumentException("Argument \"isLiveTracked\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isLiveTracked\" is missing and does not have an android:defaultValue")
      }
      return TrackingSettingsFragmentArgs(__userId, __isUserInvited, __isLiveTracked)
    }
  }
}
