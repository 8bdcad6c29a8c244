/*
 * Builds typed NavDirections for the three actions leaving the profile details screen: to the
 * registration graph, the phone registration graph and the birthday screen. The constructor and
 * the direction classes are private, so callers go through the companion factory functions. Each
 * result pairs an action id with a Bundle built on demand. The string keys in each Bundle are the
 * names under which the destinations find their arguments.
 */
package com.lansalor.safe.dashboard.profileDetails

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class ProfileDetailsFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same isEditMode compare equal and share a hash code.
   */
  private data class ActionProfileDetailsFragmentToRegistrationGraph(
    val isEditMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_profileDetailsFragment_to_registration_graph

    /**
     * A new Bundle is built on every read, so changing one does not alter this object. For
     * example, isEditMode = true yields a Bundle whose only entry is isEditMode → true.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }

  private data class ActionProfileDetailsFragmentToPhoneRegistrationGraph(
    val phoneNumber: String,
    val isEditMode: Boolean,
    val birthday: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_profileDetailsFragment_to_phone_registration_graph

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // birthday is always written, even when the caller kept the factory's default, so the key
        // is never absent.
        result.putString("birthday", this.birthday)
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }

  private data class ActionProfileDetailsFragmentToRegistrationBirthdayFragment(
    val isEditMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_profileDetailsFragment_to_registrationBirthdayFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }

  companion object {
    fun actionProfileDetailsFragmentToRegistrationGraph(isEditMode: Boolean): NavDirections =
        ActionProfileDetailsFragmentToRegistrationGraph(isEditMode)

    /**
     * birthday has a default, so callers that have only a phone number can omit it.
     */
    fun actionProfileDetailsFragmentToPhoneRegistrationGraph(
      phoneNumber: String,
      isEditMode: Boolean,
      birthday: String = ""
    ): NavDirections = ActionProfileDetailsFragmentToPhoneRegistrationGraph(phoneNumber, isEditMode,
        birthday)

    fun actionProfileDetailsFragmentToRegistrationBirthdayFragment(isEditMode: Boolean):
        NavDirections = ActionProfileDetailsFragmentToRegistrationBirthdayFragment(isEditMode)
  }
}
