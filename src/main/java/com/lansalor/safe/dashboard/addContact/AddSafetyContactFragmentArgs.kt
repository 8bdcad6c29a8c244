/*
 * Holds the add-contact screen's single boolean navigation argument and converts it to and from a
 * Bundle or SavedStateHandle under the key "isInStandaloneFragment". Both readers fall back to
 * false when the key is absent, matching the constructor default. So toBundle followed by
 * fromBundle gives back an equal object.
 */
package com.lansalor.safe.dashboard.addContact

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AddSafetyContactFragmentArgs(
  val isInStandaloneFragment: Boolean = false
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isInStandaloneFragment", this.isInStandaloneFragment)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isInStandaloneFragment", this.isInStandaloneFragment)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddSafetyContactFragmentArgs {
      bundle.classLoader = AddSafetyContactFragmentArgs::class.java.classLoader
      val __isInStandaloneFragment : Boolean
      // Checking the key first separates a missing flag from a stored false, though both cases end
      // up as false here.
      if (bundle.containsKey("isInStandaloneFragment")) {
        __isInStandaloneFragment = bundle.getBoolean("isInStandaloneFragment")
      } else {
        __isInStandaloneFragment = false
      }
      return AddSafetyContactFragmentArgs(__isInStandaloneFragment)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        AddSafetyContactFragmentArgs {
      val __isInStandaloneFragment : Boolean?
      if (savedStateHandle.contains("isInStandaloneFragment")) {
        __isInStandaloneFragment = savedStateHandle["isInStandaloneFragment"]
        // A key that is present but mapped to null throws instead of defaulting, so only a missing
        // key yields false.
        if (__isInStandaloneFragment == null) {
          throw IllegalArgumentException("Argument \"isInStandaloneFragment\" of type boolean does not support null values")
        }
      } else {
        __isInStandaloneFragment = false
      }
      return AddSafetyContactFragmentArgs(__isInStandaloneFragment)
    }
  }
}
