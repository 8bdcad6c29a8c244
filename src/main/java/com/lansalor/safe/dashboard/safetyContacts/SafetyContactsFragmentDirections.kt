/*
 * Builds the NavDirections for the two actions leaving the safety contacts screen. Each companion
 * factory wraps its argument in a private data class, so callers only ever see the NavDirections
 * interface. Each data class pairs a fixed R.id action id with a Bundle that holds its argument
 * under a fixed key.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import java.io.Serializable

class SafetyContactsFragmentDirections private constructor() {

    /**
     * Holds one boolean. Because it is a data class, two instances with the same flag compare
     * equal.
     */
    private data class ActionSafetyContactFragmentToAddSafetyContactFragment(
        val isInStandaloneFragment: Boolean = false
    ): NavDirections {
        override val actionId: Int = R.id.action_safetyContactFragment_to_addSafetyContactFragment

        /**
         * A new Bundle is built on every read. Changes made to one returned Bundle never reach a
         * later read.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putBoolean("isInStandaloneFragment", isInStandaloneFragment)
            }
    }

    private data class ActionSafetyContactFragmentToEditSafetyContactFragment(
        val contact: ContactEntity
    ): NavDirections {
        override val actionId: Int = R.id.action_safetyContactFragment_to_editSafetyContactFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() = Bundle().apply {
                // Picks the storage form by checking at run time which interface ContactEntity
                // implements, trying Parcelable before Serializable. The cast on the chosen branch
                // therefore matches the type just checked.
                if (Parcelable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    putParcelable("contact", this@ActionSafetyContactFragmentToEditSafetyContactFragment.contact as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ContactEntity::class.java)) {
                    putSerializable("contact", this@ActionSafetyContactFragmentToEditSafetyContactFragment.contact as Serializable)
                } else {
                    // Reached only when ContactEntity implements neither interface. The exception
                    // is thrown when arguments is read, not when the directions object is created.
                    throw UnsupportedOperationException(ContactEntity::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            }
    }

    companion object {
        /**
         * With no argument, false is put into the bundle under "isInStandaloneFragment".
         */
        fun actionSafetyContactFragmentToAddSafetyContactFragment(isInStandaloneFragment: Boolean = false): NavDirections{
            return ActionSafetyContactFragmentToAddSafetyContactFragment(isInStandaloneFragment)
        }

        fun actionSafetyContactFragmentToEditSafetyContactFragment(contact: ContactEntity): NavDirections{
            return ActionSafetyContactFragmentToEditSafetyContactFragment(contact)
        }
    }
}
