/*
 * Holds the phone screen's two navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "phoneNumber" and "isEditMode". A missing key falls back to the
 * default, either "" or false. The phone fragment treats a non-empty phoneNumber as change mode.
 */
package com.lansalor.safe.registration.phone

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PhoneFragmentArgs(
  val phoneNumber: String = "",
  val isEditMode: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phoneNumber", this.phoneNumber)
    result.putBoolean("isEditMode", this.isEditMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("phoneNumber", this.phoneNumber)
    result.set("isEditMode", this.isEditMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PhoneFragmentArgs {
      bundle.setClassLoader(PhoneFragmentArgs::class.java.classLoader)
      val _phoneNumber : String?
      if (bundle.containsKey("phoneNumber")) {
        _phoneNumber = bundle.getString("phoneNumber")
        // A key that is present with a null value is rejected, whereas a missing key falls back to
        // the empty string.
        if (_phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
        }
      } else {
          _phoneNumber = ""
      }
      val _isEditMode : Boolean
      if (bundle.containsKey("isEditMode")) {
        // getBoolean never yields null, so this path has no null check, unlike the
        // SavedStateHandle path below.
        _isEditMode = bundle.getBoolean("isEditMode")
      } else {
        _isEditMode = false
      }
      return PhoneFragmentArgs(_phoneNumber, _isEditMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PhoneFragmentArgs {
      val _phoneNumber : String?
      if (savedStateHandle.contains("phoneNumber")) {
        _phoneNumber = savedStateHandle["phoneNumber"]
        if (_phoneNumber == null) {
          throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
        }
      } else {
          _phoneNumber = ""
      }
      val _isEditMode : Boolean?
      if (savedStateHandle.contains("isEditMode")) {
        _isEditMode = savedStateHandle["isEditMode"]
        // A stored null flag throws here, instead of being read as false.
        if (_isEditMode == null) {
          throw IllegalArgumentException("Argument \"isEditMode\" of type boolean does not support null values")
        }
      } else {
          _isEditMode = false
      }
      return PhoneFragmentArgs(_phoneNumber, _isEditMode)
    }
  }
}
