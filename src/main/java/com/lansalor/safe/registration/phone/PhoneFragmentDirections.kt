/*
 * Builds the single navigation action from the phone screen to verification. The phone number and
 * edit flag go into a Bundle under the same keys PhoneFragmentArgs reads.
 */
package com.lansalor.safe.registration.phone

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class PhoneFragmentDirections private constructor() {
  private data class ActionRegistrationPhoneFragmentToRegistrationVerificationFragment(
    val phoneNumber: String,
    val isEditMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_registrationPhoneFragment_to_registrationVerificationFragment

    /**
     * A new Bundle is built on every read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }

  companion object {
    fun actionRegistrationPhoneFragmentToRegistrationVerificationFragment(phoneNumber: String,
        isEditMode: Boolean): NavDirections =
        ActionRegistrationPhoneFragmentToRegistrationVerificationFragment(phoneNumber, isEditMode)
  }
}
