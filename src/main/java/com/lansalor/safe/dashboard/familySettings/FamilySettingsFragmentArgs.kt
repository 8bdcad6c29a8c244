/*
 * Carries two navigation arguments, a familyMember string and an isUserInvited flag, and converts
 * them to and from a Bundle or a SavedStateHandle under those key names. Both readers require both
 * keys and throw IllegalArgumentException when either key is missing or familyMember is null. The
 * writers always set both keys, so what they produce reads back with the matching reader.
 */
package com.lansalor.safe.dashboard.familySettings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FamilySettingsFragmentArgs(
  val familyMember: String,

  val isUserInvited: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("familyMember", this.familyMember)
    result.putBoolean("isUserInvited", this.isUserInvited)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("familyMember", this.familyMember)
    result.set("isUserInvited", this.isUserInvited)
    return result
  }

  companion object {
    @JvmStatic

    fun fromBundle(bundle: Bundle): FamilySettingsFragmentArgs {
      // Sets the class loader before any read so that values in the bundle resolve against this
      // app's classes.
      bundle.classLoader = FamilySettingsFragmentArgs::class.java.classLoader
      val __familyMember: String?
      if (bundle.containsKey("familyMember")) {
        __familyMember = bundle.getString("familyMember")
        if (__familyMember == null) {
          throw IllegalArgumentException("Argument \"familyMember\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"familyMember\" is missing and does not have an android:defaultValue")
      }

      val __isUserInvited : Boolean
      if (bundle.containsKey("isUserInvited")) {
        // getBoolean never returns null, so only a missing key is rejected here, whereas
        // fromSavedStateHandle also checks for a stored null.
        __isUserInvited = bundle.getBoolean("isUserInvited")
      } else {
        throw IllegalArgumentException("Required argument \"isUserInvited\" is missing and does not have an android:defaultValue")
      }

      return FamilySettingsFragmentArgs(__familyMember, __isUserInvited)
    }

    @JvmStatic

    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FamilySettingsFragmentArgs {
      val __familyMember: String?
      if (savedStateHandle.contains("familyMember")) {
        __familyMember = savedStateHandle["familyMember"]
        if (__familyMember == null) {
          throw IllegalArgumentException("Argument \"familyMember\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"familyMember\" is missing and does not have an android:defaultValue")
      }

      // Declared nullable because the handle can hold an explicit null under this key. A stored
      // null throws instead of being treated as false.
      val __isUserInvited : Boolean?
      if (savedStateHandle.contains("isUserInvited")) {
        __isUserInvited = savedStateHandle["isUserInvited"]
        if (__isUserInvited == null) {
          throw IllegalArgumentException("Argument \"isUserInvited\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isUserInvited\" is missing and does not have an android:defaultValue")
      }

      return FamilySettingsFragmentArgs(__familyMember, __isUserInvited)
    }
  }
}
