/*
 * Forwards to the navigation graph's global actions, so this dialog can start the same navigations
 * as the rest of the unauthenticated graph. The private constructor leaves the companion functions
 * as the only way in.
 */
package com.lansalor.safe.onboarding

import androidx.navigation.NavDirections
import com.lansalor.safe.UnauthenticatedNavGraphDirections

class DeveloperMenuDialogFragmentDirections private constructor() {
    companion object {

        fun actionToMainActivity(): NavDirections {
            return UnauthenticatedNavGraphDirections.actionToMainActivity()
        }

        fun actionToPinTraining(isCreateMode: Boolean): NavDirections {
            return UnauthenticatedNavGraphDirections.actionToPinTraining(isCreateMode)
        }

        fun actionToPhoneRegistration(): NavDirections {
            return UnauthenticatedNavGraphDirections.actionToPhoneRegistration()
        }
    }
}
