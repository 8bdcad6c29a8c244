/*
 * Carries the single required contact argument for the edit screen and converts it to and from a
 * Bundle or SavedStateHandle under the key "contact". When writing, the code checks at runtime
 * whether ContactEntity implements Parcelable or Serializable and stores the contact under the
 * first that matches. When reading, it accepts either and casts the value back. Every path throws
 * UnsupportedOperationException when the type implements neither. Reading also throws
 * IllegalArgumentException when the key is absent or maps to null, so a constructed instance
 * always holds a non-null contact.
 */
package com.lansalor.safe.dashboard.editSafetyContact

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import java.io.Serializable

data class EditSafetyContactFragmentArgs(
    val contact: ContactEntity
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is stored as
        // Parcelable; the test is on the declared class, not on the runtime instance.
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
            result.putParcelable("contact", this.contact as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
            result.putSerializable("contact", this.contact as Serializable)
        } else {
            throw UnsupportedOperationException(ContactEntity::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Uses the same type dispatch as toBundle, but writes into a fresh SavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
            result.set("contact", this.contact as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
            result.set("contact", this.contact as Serializable)
        } else {
            throw UnsupportedOperationException(ContactEntity::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditSafetyContactFragmentArgs {
            // The class loader is set before get so unparceling can resolve this app's classes.
            bundle.classLoader = EditSafetyContactFragmentArgs::class.java.classLoader
            val __contact : ContactEntity?
            if (bundle.containsKey("contact")) {
                if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
                    Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    // The cast to ContactEntity? throws ClassCastException if some other type was
                    // stored under the key.
                    __contact = bundle.get("contact") as ContactEntity?
                    if (__contact == null) {
                        throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(ContactEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
            }
            // __contact is definitely assigned and non-null here, because every other branch
            // threw.
            return EditSafetyContactFragmentArgs(__contact)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                EditSafetyContactFragmentArgs {
            val __contact : ContactEntity?
            if (savedStateHandle.contains("contact")) {
                if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java) ||
                    Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    // Unlike fromBundle, no class loader is set; the handle returns the object it
                    // holds under the key.
                    __contact = savedStateHandle.get<ContactEntity?>("contact")
                    if (__contact == null) {
                        throw IllegalArgumentException("Argument \"contact\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(ContactEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contact\" is missing and does not have an android:defaultValue")
            }
            return EditSafetyContactFragmentArgs(__contact)
        }
    }
}
