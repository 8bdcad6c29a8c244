/*
 * Runs the signed-out onboarding flow. It sends the user to the account login screens, PIN
 * training, phone registration or the main screen. onCreate makes this activity the onboarding
 * router and UI-events listener on the shared CamSdkEventHandler, and onDestroy clears both. The
 * activity feeds navigation events from two view models into handleNavEvent. On each resume it
 * checks launch flags in the intent, then asks the view model to verify onboarding. The intent
 * extras "isWidget", "IsLogin", "IsDashboard" and "isRestart" carry state between resumes and
 * callbacks, and each is rewritten after use so a later resume does not act on it again.
 */
package com.lansalor.safe.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.OnboardingRouter
import com.lansalor.safe.R
import com.lansalor.safe.UnauthenticatedNavGraphDirections
import com.lansalor.safe.base.BaseViewModelFactory
import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.NavViewModel
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.databinding.UnauthenticatedActivityBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

internal class OnboardingActivity : AppCompatActivity(), CamSdkEventHandler.UiEventsListener {

    private lateinit var binding: UnauthenticatedActivityBinding

    /**
     * Navigation controller for the onboarding nav host fragment.
     */
    private val navController by lazy {
        (supportFragmentManager.findFragmentById(R.id.unauthenticated_nav_host_fragment) as NavHostFragment).navController
    }

    /**
     * The view model is built by a factory that receives the PreferenceManager singleton for this
     * context.
     */
    private val viewModel by viewModels<OnboardingViewModel> {
        OnboardingViewModelFactory(
            PreferenceManager.getInstance(this)
        )
    }

    private val navViewModel by viewModels<NavViewModel>()

    private val sharedViewModel: SharedViewModel by viewModels {
        BaseViewModelFactory(ArloSafeApplication.appModule.widgetDataActions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UnauthenticatedActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router is set before the listener is registered, so any callback can already use it.
        CamSdkEventHandler.onboardingRouter = OnboardingRouter(this)
        CamSdkEventHandler.registerUiEventsListener(this)
        observeNavEvents()
        observeUiState()
    }

    override fun onResume() {
        super.onResume()
        // The widget and login flags are settled before the onboarding check, because
        // handleNavEvent reads widgetTrigger when it handles NavigateToLogin.
        checkIfAppStartedFromWidget()
        viewModel.verifyUserOnboarded()
    }

    /**
     * Records whether the app was started from the widget.
     *
     * If the login flag is set on the intent and there is no access token, the flag is
     * cleared and the login dashboard is opened.
     */
    private fun checkIfAppStartedFromWidget() {
        // widgetTrigger is reset on each resume so that it reflects only the current intent. The
        // extra is then cleared, so the next resume sets the trigger back to false.
        PreferencesRepo.getInstance().widgetTrigger = false
        if (intent.getBooleanExtra("isWidget",false)) {
            PreferencesRepo.getInstance().widgetTrigger = true
            intent.putExtra("isWidget",false)
        }
        // For example, with "IsLogin" true and a blank access token, the flag is cleared and
        // LoginDashboard opens. That also sets "IsDashboard", which onCamSDKBackpress later
        // consumes.
        if (intent.getBooleanExtra("IsLogin",false)) {
            val accessToken: String = CommonAccountManager.getInstance().accessToken
            if (accessToken.isBlank()) {
                intent.putExtra("IsLogin",false)
                navigateToDashboardActivity()
            }
        }
    }

    override fun onLoginSuccess() {
        PreferencesRepo.getInstance().userAlreadyLogInBefore = true
    }

    override fun onRegistrationSuccess() {
        viewModel.verifyUserOnboarded()
    }

    override fun onLogout() {
        // "isRestart" suppresses the login UI on logout. clearIntentDataAboutRestartAppIfNeeded
        // resets it to false once a soft logout is recorded.
        if (!intent.getBooleanExtra("isRestart", false)){
            CommonAccountManager.getInstance().showLoginUI()
        }
    }

    override fun onCamSDKBackpress() {
        // The flag set by navigateToDashboardActivity makes the first CamSDK back press close
        // every activity in this task's affinity. The flag is cleared so this happens only once.
        if (intent.getBooleanExtra("IsDashboard",false)){
            intent.putExtra("IsDashboard",false)
            finishAffinity()
        }
    }

    override fun onRestartRequired() {

    }

    /**
     * Observes the navigation events from the onboarding view model and the navigation view model.
     */
    private fun observeNavEvents() {
        // Each flow gets its own coroutine because collect suspends until its flow ends, so one
        // coroutine could never reach the second flow.
        lifecycleScope.launch {
            viewModel.navState.collect {
                handleNavEvent(it)
            }
        }
        lifecycleScope.launch {
            navViewModel.navState.collect {
                handleNavEvent(it)
            }
        }
    }

    internal fun handleNavEvent(navEvent: NavEvent) {
        when (navEvent) {
            is OnboardingNavEvent.NavigateToLogin -> {
                clearIntentDataAboutRestartAppIfNeeded()
                // The checks run in order. A user who logged in before and came from the widget
                // goes to LoginActivity. Otherwise trustRequired marks a soft logout before the
                // shared login UI is shown.
                if (PreferencesRepo.getInstance().userAlreadyLogInBefore &&
                    PreferencesRepo.getInstance().widgetTrigger) {
                    navigateToLoginActivity()
                } else if (navEvent.trustRequired) {
                    PreferenceManager.getInstance(this).softLogout = true
                    CommonAccountManager.getInstance().showLoginUI()
                } else {
                    CommonAccountManager.getInstance().showLoginUI()
                }
            }
            OnboardingNavEvent.NavigateToPinTraining -> navController.navigate(
                UnauthenticatedNavGraphDirections.actionToPinTraining(true)
            )
            // After phone verification the onboarding check runs again to choose the next step.
            OnboardingNavEvent.PhoneVerified -> {
                viewModel.verifyUserOnboarded()
            }
            OnboardingNavEvent.NavigateToPhoneVerification ->
                navController.navigate(UnauthenticatedNavGraphDirections.actionToPhoneRegistration())
            OnboardingNavEvent.NavigateToMainActivity -> navigateToMainActivity()
        }
    }

    private fun clearIntentDataAboutRestartAppIfNeeded() {
        // With softLogout set, "isRestart" is cleared so that a later onLogout shows the login UI.
        if (PreferenceManager.getInstance(this).softLogout) {
            intent.putExtra("isRestart",false)
        }
    }

    private fun observeUiState() {

        sharedViewModel.newTopLevelState { currentTopLevelState ->
            currentTopLevelState.copy()
        }

        lifecycleScope.launch {
            // The progress overlay is updated only while the activity is resumed, and collection
            // restarts on each resume. collectLatest drops an update in progress when a newer
            // state arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collectLatest {
                    binding.loadingBackground.visibility = if(it.isProgress) View.VISIBLE else View.GONE
                }
            }
        }

    }

    override fun onDestroy() {
        // The router and the listener list hold this activity; clearing both on destroy keeps the
        // shared handler from routing or calling back through a destroyed activity.
        CamSdkEventHandler.onboardingRouter = null
        CamSdkEventHandler.removeUiEventsListener(this)
        super.onDestroy()
    }

    private fun navigateToMainActivity() {
        // When launched by a deep link, the activity just finishes and returns to its caller
        // instead of starting a new MainActivity.
        if (intent.getBooleanExtra("isDeepLink", false)) {
            finish()
            return
        }
        val mainActivityIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task so MainActivity becomes its
        // root. The original extras and action are forwarded.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainActivityIntent.putExtras(intent)
        mainActivityIntent.action = intent.action
        startActivity(mainActivityIntent)
        finish()
    }

    private fun navigateToLoginActivity() {
        val activityIntent = Intent(this, LoginActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(activityIntent)
        // Marking "IsLogin" lets checkIfAppStartedFromWidget on the next resume open the dashboard
        // if no access token exists yet.
        intent.putExtra("IsLogin",true)
    }

    private fun navigateToDashboardActivity() {
        val activityIntent = Intent(this, LoginDashboard::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(activityIntent)
        intent.putExtra("IsDashboard",true)
    }

    companion object{
        /**
         * These values match the literal extra keys used throughout the activity.
         */
        const val IS_LOGIN = "IsLogin"
        const val IS_DASHBOARD = "IsDashboard"
    }
}
