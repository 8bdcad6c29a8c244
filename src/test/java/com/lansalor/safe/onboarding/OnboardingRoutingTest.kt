package com.lansalor.safe.onboarding

import android.app.Application
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.AppProcess
import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.NoNav
import com.lansalor.safe.pinTraining.createEnterPin.CreatePinViewModel
import com.lansalor.safe.registration.phone.PhoneViewModel
import com.lansalor.safe.registration.verification.RegistrationVerificationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.AccountApi
import stubserver.BackendApi

/**
 * The launcher's routing (OnboardingViewModel and its use case) against the account and backend
 * stand-ins, and the onboarding steps it routes to: phone number, its code, the PIN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingRoutingTest {
    private lateinit var app: Application
    private lateinit var cam: CommonAccountManager
    private var trustKitSetHere = false

    @Before
    fun setUp() {
        cam = AccountTestSupport.initialize()
        app = ApplicationProvider.getApplicationContext()
        PreferencesRepo.getInstance().init(app)
        AppArchitecture.setContext(app)
        AppProcess.setAndroidId()
        trustKitSetHere = AppProcess.startTrustKit(app)
    }

    /**
     * TrustKit initializes once a process, and a Robolectric sandbox outlives a test class: what this
     * class set up is undone, as a new process would start, for the classes that set it up themselves.
     */
    @After
    fun tearDown() {
        if (trustKitSetHere) AppProcess.end()
    }

    private fun route(): NavEvent {
        val viewModel = OnboardingViewModel(PreferenceManager.getInstance(app))
        viewModel.verifyUserOnboarded()
        AccountTestSupport.waitFor("the route") { viewModel.navState.value !is NoNav }
        return viewModel.navState.value
    }

    @Test
    fun userWithoutSessionIsSentToLogin() {
        assertEquals(OnboardingNavEvent.NavigateToLogin(trustRequired = false), route())
    }

    @Test
    fun signedInUserIsLedThroughPhoneAndPinToTheMainScreen() {
        AccountApi.addAccount("nia@example.com", "Secret1pass", "Nia", "Park", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AccountTestSupport.nameNetworks(login)
        login.findViewById<EditText>(com.lansalor.commonaccount.R.id.email).setText("nia@example.com")
        login.findViewById<EditText>(com.lansalor.commonaccount.R.id.password).setText("Secret1pass")
        login.findViewById<Button>(com.lansalor.commonaccount.R.id.action_sign_in).performClick()
        AccountTestSupport.waitFor("the login") { "loginSuccess" in AccountTestSupport.events }
        val userId = cam.userInfo.id
        BackendApi.openSession(cam.accessToken, userId, "Nia", "Park", "nia@example.com", "Secret1pass")
        assertEquals(OnboardingNavEvent.NavigateToPhoneVerification, route())

        val phone = PhoneViewModel()
        phone.sendUserInformation("15551234567")
        AccountTestSupport.waitFor("the number") { phone.success.value == true }
        val verification = RegistrationVerificationViewModel()
        val code = BackendApi.verificationCodeOf(userId)
        verification.verifyPhoneNumber("15551234567", if (code == "000000") "111111" else "000000")
        AccountTestSupport.waitFor("the refusal") { verification.wrongCode.value != null }
        verification.verifyPhoneNumber("15551234567", code)
        AccountTestSupport.waitFor("the code") { verification.success.value == true }
        assertEquals(OnboardingNavEvent.NavigateToPinTraining, route())

        val pin = CreatePinViewModel(WidgetDataRepository(app))
        pin.createPin("2468")
        AccountTestSupport.waitFor("the PIN") { pin.success.value != null }
        assertTrue(pin.success.value!!)
        assertTrue(PreferencesRepo.getInstance().pinCreated)
        assertEquals(OnboardingNavEvent.NavigateToMainActivity, route())
    }
}
