/*
 * Exposes three navigation actions by delegating each to UnauthenticatedNavGraphDirections, so
 * callers get the same NavDirections built there; the private constructor leaves only the
 * companion functions usable.
 */
package com.lansalor.safe

import androidx.navigation.NavDirections

class MainActivityDirections private constructor() {
    companion object {
        fun actionToMainActivity(): NavDirections = UnauthenticatedNavGraphDirections.actionToMainActivity()

        fun actionToPinTraining(isCreateMode: Boolean): NavDirections =
            UnauthenticatedNavGraphDirections.actionToPinTraining(isCreateMode)

        fun actionToPhoneRegistration(): NavDirections =
            UnauthenticatedNavGraphDirections.actionToPhoneRegistration()
    }
}
