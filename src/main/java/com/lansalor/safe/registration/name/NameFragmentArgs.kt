/*
 * Carries the single boolean navigation argument isEditMode and converts it to and from a Bundle
 * or a SavedStateHandle under the key "isEditMode". Both readers fall back to false when the key
 * is absent.
 */
package com.lansalor.safe.registration.name

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class NameFragmentArgs(
  val isEditMode: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // This key must match the one the readers look up; otherwise the value silently becomes false.
    result.putBoolean("isEditMode", this.isEditMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isEditMode", this.isEditMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NameFragmentArgs {
      bundle.setClassLoader(NameFragmentArgs::class.java.classLoader)
      val __isEditMode : Boolean
      if (bundle.containsKey("isEditMode")) {
        __isEditMode = bundle.getBoolean("isEditMode")
      } else {
        __isEditMode = false
      }
      return NameFragmentArgs(__isEditMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NameFragmentArgs {
      val __isEditMode : Boolean?
      if (savedStateHandle.contains("isEditMode")) {
        __isEditMode = savedStateHandle["isEditMode"]
        if (__isEditMode == null) {
          // A present key holding null is rejected rather than defaulted, because the argument is
          // a non-null boolean.
          throw IllegalArgumentException("Argument \"isEditMode\" of type boolean does not support null values")
        }
      } else {
        __isEditMode = false
      }
      return NameFragmentArgs(__isEditMode)
    }
  }
}
