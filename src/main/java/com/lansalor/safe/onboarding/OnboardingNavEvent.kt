package com.lansalor.safe.onboarding

import com.lansalor.safe.base.NavEvent

sealed class OnboardingNavEvent : NavEvent {
    /**
     * trustRequired defaults to false; emitters pass true only when login needs the extra trust
     * step.
     */
    data class NavigateToLogin(val trustRequired: Boolean = false) : OnboardingNavEvent()
    object NavigateToMainActivity : OnboardingNavEvent()
    object NavigateToPinTraining : OnboardingNavEvent()
    object NavigateToPhoneVerification : OnboardingNavEvent()
    object PhoneVerified: OnboardingNavEvent()
}
