/*
 * Carries the safety contacts fragment's single navigation argument, isInStandaloneFragment, which
 * defaults to false. It converts to and from a Bundle and a SavedStateHandle under that same key.
 * In both readers a missing key yields false. Reading from a SavedStateHandle fails if the key is
 * present but holds null.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class SafetyContactsFragmentArgs(
  val isInStandaloneFragment: Boolean = false
) : NavArgs {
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
    fun fromBundle(bundle: Bundle): SafetyContactsFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.setClassLoader(SafetyContactsFragmentArgs::class.java.classLoader)
      val __isInStandaloneFragment : Boolean
      // With the key absent, the default applies. For example, an empty Bundle gives
      // isInStandaloneFragment=false.
      if (bundle.containsKey("isInStandaloneFragment")) {
        __isInStandaloneFragment = bundle.getBoolean("isInStandaloneFragment")
      } else {
        __isInStandaloneFragment = false
      }
      return SafetyContactsFragmentArgs(__isInStandaloneFragment)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SafetyContactsFragmentArgs {
      val __isInStandaloneFragment : Boolean?
      if (savedStateHandle.contains("isInStandaloneFragment")) {
        // A stored value that is null reaches the throw below rather than being silently treated
        // as false.
        __isInStandaloneFragment = savedStateHandle["isInStandaloneFragment"]
        if (__isInStandaloneFragment == null) {
          throw IllegalArgumentException("Argument \"isInStandaloneFragment\" of type boolean does not support null values")
        }
      } else {
        // As with fromBundle, a handle without the key gives the default false.
        __isInStandaloneFragment = false
      }
      return SafetyContactsFragmentArgs(__isInStandaloneFragment)
    }
  }
}
