/*
 * Holds the onboarding screen state; both flags default to false.
 */
package com.lansalor.safe.onboarding

data class OnboardingUiState (
    val isCrashDetectionSupported: Boolean = false,
    val isProgress: Boolean = false
)
