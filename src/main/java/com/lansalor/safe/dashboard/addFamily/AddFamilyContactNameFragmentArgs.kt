/*
 * Carries the one required contact argument between navigation destinations, converting it to and
 * from a Bundle or a SavedStateHandle under the key "contactEntity". Each direction tries
 * Parcelable storage first, falls back to Serializable, and throws UnsupportedOperationException
 * if the contact type implements neither. The readers reject a missing key or a null value with
 * IllegalArgumentException, so any instance they return holds a non-null contact.
 */
package com.lansalor.safe.dashboard.addFamily

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import java.io.Serializable

data class AddFamilyContactNameFragmentArgs(
  val contactEntity: ContactEntity
) : NavArgs {
  /**
   * The Parcelable check comes first, so a contact type that implements both interfaces is always
   * stored as Parcelable.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.putParcelable("contactEntity", this.contactEntity as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
      result.putSerializable("contactEntity", this.contactEntity as Serializable)
    } else {
      // Reached only when the contact type implements neither interface, so the call fails here
      // instead of returning a bundle without the contact.
      throw UnsupportedOperationException(ContactEntity::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Mirrors toBundle, with the same order of checks and the same failure, but writes into a new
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
    fun fromBundle(bundle: Bundle): AddFamilyContactNameFragmentArgs {
      // Setting the class loader lets the bundle unmarshal the app's own contact class when it
      // reads the stored value.
      bundle.setClassLoader(AddFamilyContactNameFragmentArgs::class.java.classLoader)
      val __contactEntity : ContactEntity?
      if (bundle.containsKey("contactEntity")) {
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          // One read serves both storage forms, since get returns the stored object however it was
          // put.
          __contactEntity = bundle.get("contactEntity") as ContactEntity?
        } else {
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null is rejected separately from a missing key, so the two cases
        // give different error messages.
        if (__contactEntity == null) {
          throw IllegalArgumentException("Argument \"contactEntity\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactEntity\" is missing and does not have an android:defaultValue")
      }
      return AddFamilyContactNameFragmentArgs(__contactEntity)
    }

    /**
     * Same checks and errors as fromBundle, reading from the handle's stored values instead of a
     * bundle.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AddFamilyContactNameFragmentArgs {
      val __contactEntity : ContactEntity?
      if (savedStateHandle.contains("contactEntity")) {
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
            Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
          __contactEntity = savedStateHandle.get<ContactEntity?>("contactEntity")
        } else {
          throw UnsupportedOperationException(ContactEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__contactEntity == null) {
          throw IllegalArgumentException("Argument \"contactEntity\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactEntity\" is missing and does not have an android:defaultValue")
      }
      // Only reached with a non-null contact, since every other path above throws.
      return AddFamilyContactNameFragmentArgs(__contactEntity)
    }
  }
}
