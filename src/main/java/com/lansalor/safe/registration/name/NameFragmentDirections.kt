/*
 * Builds the NavDirections that move from the name screen to the phone registration graph. It
 * pairs the action id with a Bundle holding isEditMode, and the private constructor leaves the
 * companion factory as the only entry point.
 */
package com.lansalor.safe.registration.name

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class NameFragmentDirections private constructor() {
  companion object {
    fun actionRegistrationNameFragmentToPhoneRegistrationGraph(isEditMode: Boolean):
        NavDirections = ActionRegistrationNameFragmentToPhoneRegistrationGraph(isEditMode)
  }

  private data class ActionRegistrationNameFragmentToPhoneRegistrationGraph(
    val isEditMode: Boolean
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_registrationNameFragment_to_phoneRegistrationGraph

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }
}
