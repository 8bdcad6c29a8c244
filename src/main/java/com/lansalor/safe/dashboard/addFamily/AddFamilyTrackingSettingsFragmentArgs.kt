/*
 * Holds the single required ContactEntity argument for the tracking settings screen and converts
 * it to and from a Bundle or SavedStateHandle under the key "contactEntity". When writing, the
 * code checks at runtime whether ContactEntity is Parcelable and then whether it is Serializable,
 * and stores the value with the matching call. If it is neither, an UnsupportedOperationException
 * is thrown. When reading, the key must be present and its value non-null, or an
 * IllegalArgumentException is thrown, so a successfully built instance always has a contact.
 */
package com.lansalor.safe.dashboard.addFamily

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import java.io.Serializable

data class AddFamilyTrackingSettingsFragmentArgs(
  val contactEntity: ContactEntity,
) : NavArgs {
  /**
   * Parcelable is tested first, so a ContactEntity that implements both interfaces is stored as
   * Parcelable.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.putParcelable("contactEntity", this.contactEntity as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.putSerializable("contactEntity", this.contactEntity as Serializable)
    } else {
      throw UnsupportedOperationException(ContactEntity::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * This uses the same type checks and the same order as toBundle, but writes into a new
   * SavedStateHandle.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.set("contactEntity", this.contactEntity as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.set("contactEntity", this.contactEntity as Serializable)
    } else {
      throw UnsupportedOperationException(ContactEntity::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddFamilyTrackingSettingsFragmentArgs {
      val __bundle = bundle
      // The bundle needs this class's loader to unmarshal a Parcelable ContactEntity.
      __bundle.setClassLoader(AddFamilyTrackingSettingsFragmentArgs::class.java.classLoader)
      val `contactEntity` : ContactEntity?
      if (__bundle.containsKey("contactEntity")) {
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          // get returns the value in whichever form it was stored, and the nullable cast covers
          // both the Parcelable and Serializable cases.
          `contactEntity` = __bundle.get("contactEntity") as ContactEntity?
        } else {
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key.
        if (`contactEntity` == null) {
          throw IllegalArgumentException("Argument \"contactEntity\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactEntity\" is missing and does not have an android:defaultValue")
      }
      return AddFamilyTrackingSettingsFragmentArgs(`contactEntity`)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
    AddFamilyTrackingSettingsFragmentArgs {
      val __savedStateHandle = savedStateHandle
      val `contactEntity` : ContactEntity?
      if (__savedStateHandle.contains("contactEntity")) {
        // The type check is repeated here, so a ContactEntity that is neither Parcelable nor
        // Serializable fails on reading as well as on writing.
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          contactEntity = __savedStateHandle.get<ContactEntity?>("contactEntity")
        } else {
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // As with fromBundle, a null stored under the key is treated as an error.
        if (contactEntity == null) {
          throw IllegalArgumentException("Argument \"contactEntity\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactEntity\" is missing and does not have an android:defaultValue")
      }
      return AddFamilyTrackingSettingsFragmentArgs(contactEntity)
    }
  }
}
