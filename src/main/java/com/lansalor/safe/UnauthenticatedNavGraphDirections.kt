/*
 * Builds NavDirections for the unauthenticated graph: the two argument-free actions wrap their ids
 * in ActionOnlyNavDirections, and the PIN training action carries its mode in a Bundle.
 */
package com.lansalor.safe

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class UnauthenticatedNavGraphDirections private constructor() {
    private data class ActionToPinTraining(
        val isCreateMode: Boolean
    ) : NavDirections {
    override val actionId: Int = R.id.action_to_pin_training

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read, holding only the isCreateMode flag under
                // that key.
                val result = Bundle()
                result.putBoolean("isCreateMode", this.isCreateMode)
                return result
            }
    }

    companion object {
        fun actionToMainActivity(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_MainActivity)

        fun actionToPinTraining(isCreateMode: Boolean): NavDirections =
            ActionToPinTraining(isCreateMode)

        fun actionToPhoneRegistration(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_phone_registration)
    }
}
