/*
 * Builds the navigation action from the add-contact screen to the contact-name screen, pairing the
 * generated action id with an argument Bundle. The private constructor leaves the companion
 * factory as the only entry point.
 */
package com.lansalor.safe.dashboard.addContact

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class AddSafetyContactFragmentDirections private constructor() {
  companion object {
    fun actionAddSafetyContactFragmentToAddSafetyContactNameFragment(
        phoneNumber: String,
        isInStandaloneFragment: Boolean = false
    ): NavDirections = ActionAddSafetyContactFragmentToAddSafetyContactNameFragment(phoneNumber,
        isInStandaloneFragment)
  }

  private data class ActionAddSafetyContactFragmentToAddSafetyContactNameFragment(
    val phoneNumber: String,
    val isInStandaloneFragment: Boolean = false
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_addSafetyContactFragment_to_addSafetyContactNameFragment

    /**
     * Each read builds a fresh Bundle, and the flag's key matches the one
     * AddSafetyContactFragmentArgs.fromBundle reads.
     */
    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("isInStandaloneFragment", this.isInStandaloneFragment)
        return result
      }
  }
}
