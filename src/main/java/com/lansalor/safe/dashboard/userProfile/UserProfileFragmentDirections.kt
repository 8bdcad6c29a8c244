/*
 * Builds the NavDirections objects that move the user profile screen to each of its destinations.
 * Each companion factory returns either an ActionOnlyNavDirections, which carries just an action
 * id, or one of two private data classes that also pack arguments into a Bundle. Callers only ever
 * see the NavDirections interface, and the private constructor keeps the outer class from being
 * instantiated.
 */
package com.lansalor.safe.dashboard.userProfile

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class UserProfileFragmentDirections private constructor() {
  /**
   * Direction that carries one flag; as a data class, two instances with the same flag compare
   * equal.
   */
  private data class ActionUserProfileFragmentToSafetyContactFragment(
    public val isInStandaloneFragment: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_userProfileFragment_to_safetyContactFragment

    /**
     * The getter builds a new Bundle on each read, so changing a returned Bundle never alters
     * later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isInStandaloneFragment", this.isInStandaloneFragment)
        return result
      }
  }

  /**
   * Only phoneNumber and isEditMode must be given; birthday falls back to its default when
   * omitted.
   */
  private data class ActionUserProfileFragmentToPhoneRegistrationGraph(
    public val phoneNumber: String,
    public val isEditMode: Boolean,
    public val birthday: String = ""
  ) : NavDirections {
    public override val actionId: Int = R.id.action_userProfileFragment_to_phone_registration_graph

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // All three keys are always written, including birthday when it was left at its default.
        result.putString("birthday", this.birthday)
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("isEditMode", this.isEditMode)
        return result
      }
  }

  public companion object {
    /**
     * These factories pass no arguments; ActionOnlyNavDirections supplies an empty Bundle.
     */
    public fun actionUserProfileFragmentToProfileDetailsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_profileDetailsFragment)

    public fun actionUserProfileFragmentToSubscriptionInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_subscriptionInfoFragment)

    /**
     * The default repeats the data class default, so calling with no argument sends false.
     */
    public fun actionUserProfileFragmentToSafetyContactFragment(isInStandaloneFragment: Boolean =
        false): NavDirections =
        ActionUserProfileFragmentToSafetyContactFragment(isInStandaloneFragment)

    public fun actionUserProfileFragmentToEditPinFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_editPinFragment)

    public fun
        /**
         * Passes all three values straight to the private class, which bundles them under the same
         * names.
         */
        actionUserProfileFragmentToPhoneRegistrationGraph(phoneNumber: String, isEditMode: Boolean,
        birthday: String = ""): NavDirections =
        ActionUserProfileFragmentToPhoneRegistrationGraph(phoneNumber, isEditMode, birthday)

    public fun actionUserProfileFragmentToAboutFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_aboutFragment)

    public fun actionUserProfileFragmentToHelpCenter(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_helpCenter)

    public fun actionUserProfileFragmentToProvisioning(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_provisioning)

    public fun actionUserProfileFragmentToFirmwareUpdateGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_firmware_update_graph)

    public fun actionUserProfileFragmentToDeviceManagementGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_device_management_graph)

    public fun actionUserProfileFragmentToManagePlacesGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_manage_places_graph)

    public fun actionUserProfileFragmentToDeleteAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userProfileFragment_to_deleteAccountFragment)
  }
}
