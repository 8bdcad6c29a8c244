/*
 * Holds three boolean navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the same string keys. isCreateMode is required, while isButtonSetupMode
 * and oneTapMode fall back to false, both in the constructor and in the readers. Because each
 * writer and its reader must use matching key names, renaming a key in only one place would make
 * fromBundle or fromSavedStateHandle throw, or quietly return the default.
 */
package com.lansalor.safe.pinTraining.gettingHelp

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TrainingGettingHelpFragmentArgs(
  val isCreateMode: Boolean,
  val isButtonSetupMode: Boolean = false,
  val oneTapMode: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isCreateMode", this.isCreateMode)
    result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
    result.putBoolean("oneTapMode", this.oneTapMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isCreateMode", this.isCreateMode)
    result.set("isButtonSetupMode", this.isButtonSetupMode)
    result.set("oneTapMode", this.oneTapMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TrainingGettingHelpFragmentArgs {
      // The class loader is set on the bundle before any values are read from it.
      bundle.classLoader = TrainingGettingHelpFragmentArgs::class.java.classLoader
      val __isCreateMode : Boolean
      // A missing required key throws instead of defaulting, so callers must always supply
      // isCreateMode.
      if (bundle.containsKey("isCreateMode")) {
        __isCreateMode = bundle.getBoolean("isCreateMode")
      } else {
        throw IllegalArgumentException("Required argument \"isCreateMode\" is missing and does not have an android:defaultValue")
      }
      val __isButtonSetupMode : Boolean
      // A missing optional key yields false, the same value as the constructor default.
      if (bundle.containsKey("isButtonSetupMode")) {
        __isButtonSetupMode = bundle.getBoolean("isButtonSetupMode")
      } else {
        __isButtonSetupMode = false
      }
      val __oneTapMode : Boolean
      if (bundle.containsKey("oneTapMode")) {
        __oneTapMode = bundle.getBoolean("oneTapMode")
      } else {
        __oneTapMode = false
      }
      return TrainingGettingHelpFragmentArgs(__isCreateMode, __isButtonSetupMode, __oneTapMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TrainingGettingHelpFragmentArgs {
      // Declared nullable because the handle can hold a key that is mapped to null; that case is
      // rejected below instead of being treated as false.
      val __isCreateMode : Boolean?
      if (savedStateHandle.contains("isCreateMode")) {
        __isCreateMode = savedStateHandle["isCreateMode"]
        if (__isCreateMode == null) {
          throw IllegalArgumentException("Argument \"isCreateMode\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isCreateMode\" is missing and does not have an android:defaultValue")
      }
      val __isButtonSetupMode : Boolean?
      if (savedStateHandle.contains("isButtonSetupMode")) {
        __isButtonSetupMode = savedStateHandle["isButtonSetupMode"]
        if (__isButtonSetupMode == null) {
          throw IllegalArgumentException("Argument \"isButtonSetupMode\" of type boolean does not support null values")
        }
      } else {
        // An absent key defaults to false, while a key that is present with a null value throws
        // above.
        __isButtonSetupMode = false
      }
      val __oneTapMode : Boolean?
      if (savedStateHandle.contains("oneTapMode")) {
        __oneTapMode = savedStateHandle["oneTapMode"]
        if (__oneTapMode == null) {
          throw IllegalArgumentException("Argument \"oneTapMode\" of type boolean does not support null values")
        }
      } else {
        __oneTapMode = false
      }
      return TrainingGettingHelpFragmentArgs(__isCreateMode, __isButtonSetupMode, __oneTapMode)
    }
  }
}
