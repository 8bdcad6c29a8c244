/*
 * Exposes the splash screen's navigation actions as companion factories, each delegating to the
 * same-named UnauthenticatedNavGraphDirections action, while the private constructor blocks
 * instances.
 */
package com.lansalor.safe.splash

import androidx.navigation.NavDirections
import com.lansalor.safe.UnauthenticatedNavGraphDirections

class SplashFragmentDirections private constructor() {
  companion object {
    fun actionToMainActivity(): NavDirections = UnauthenticatedNavGraphDirections.actionToMainActivity()

    /**
     * isCreateMode is passed through unchanged.
     */
    fun actionToPinTraining(isCreateMode: Boolean): NavDirections =
        UnauthenticatedNavGraphDirections.actionToPinTraining(isCreateMode)

    fun actionToPhoneRegistration(): NavDirections = UnauthenticatedNavGraphDirections.actionToPhoneRegistration()
  }
}
