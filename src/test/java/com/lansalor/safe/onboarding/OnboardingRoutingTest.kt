package com.lansalor.safe.onboarding

import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.safe.AppProcess
import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.NoNav
import com.lansalor.safe.pinTraining.createEnterPin.CreatePinViewModel
import com.lansalor.safe.registration.phone.PhoneViewModel
import com.lansalor.safe.registration.verification.RegistrationVerificationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendApi

/**
 * The launcher's routing (OnboardingViewModel and its use case) against the account and backend
 * stand-ins, and the onboarding steps it routes to: phone number, its code, the PIN.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingRoutingTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app get() = AppProcess.app

    @After
    fun end() = AppProcess.end()

    private fun route(): NavEvent {
        // A new view model for each route, so its navState starts at NoNav and the next value is
        // this route.
        val viewModel = OnboardingViewModel(PreferenceManager.getInstance(app))
        viewModel.verifyUserOnboarded()
        // navState stays NoNav until the use case has decided.
        AccountTestSupport.waitFor("the route") { viewModel.navState.value !is NoNav }
        return viewModel.navState.value
    }

    @Test
    fun signedInUserIsLedThroughPhoneAndPinToTheMainScreen() {
        val userId = AppProcess.signIn("nia@example.com")
        assertEquals(OnboardingNavEvent.NavigateToPhoneVerification, route())

        val phone = PhoneViewModel()
        phone.sendUserInformation("15551234567")
        AccountTestSupport.waitFor("the number") { phone.success.value == true }
        val verification = RegistrationVerificationViewModel()
        val code = BackendApi.verificationCodeOf(userId)
        // This code always differs from the real one, so it must be refused.
        verification.verifyPhoneNumber("15551234567", if (code == "000000") "111111" else "000000")
        AccountTestSupport.waitFor("the refusal") { verification.wrongCode.value != null }
        verification.verifyPhoneNumber("15551234567", code)
        AccountTestSupport.waitFor("the code") { verification.success.value == true }
        assertEquals(OnboardingNavEvent.NavigateToPinTraining, route())

        val pin = CreatePinViewModel(WidgetDataRepository(app))
        pin.createPin("2468")
        // success stays null until the PIN is stored. It then says whether storing worked.
        AccountTestSupport.waitFor("the PIN") { pin.success.value != null }
        assertTrue(pin.success.value!!)
        assertTrue(PreferencesRepo.getInstance().pinCreated)
        // With the phone verified and the PIN created, the launcher routes to the main screen.
        assertEquals(OnboardingNavEvent.NavigateToMainActivity, route())
    }
}
