/*
 * Models where a user stands in onboarding: four singleton steps still to complete, or a final
 * onboarded state.
 */
package com.lansalor.domain.usecases.user.onboarding

sealed class OnboardingState {
    object LoginRequired : OnboardingState()
    object LoggedInTrustRequired : OnboardingState()
    object PhoneNumberRequired : OnboardingState()
    object PinTrainingRequired : OnboardingState()

    /**
     * The only state carrying data, a flag for crash-detection support.
     */
    data class Onboarded(
        val isCrashDetectionSupported: Boolean
    ) : OnboardingState()
}
