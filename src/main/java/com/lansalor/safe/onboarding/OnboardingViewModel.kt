/*
 * Decides where the app goes after launch. verifyUserOnboarded builds a VerifyUserOnboardedUseCase
 * from repository instances, the camera SDK component and the injected PreferenceManager, then
 * runs it on viewModelScope. The resulting OnboardingState becomes exactly one navigation event.
 * Progress and crash-detection support are exposed through a single StateFlow, and newState is the
 * only place that writes it.
 */
package com.lansalor.safe.onboarding

import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.family.GetFamilyOwnedByUserUseCase
import com.lansalor.domain.usecases.user.DeletePushTokenUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UpdatePushTokenUseCase
import com.lansalor.domain.usecases.user.onboarding.OnboardingState
import com.lansalor.domain.usecases.user.onboarding.VerifyUserOnboardedUseCase
import com.lansalor.domain.usecases.user.smartDevices.GetSmartDevicesUseCase
import com.lansalor.domain.usecases.user.smartDevices.RegisterAndSetPrimaryDeviceUseCase
import com.lansalor.domain.usecases.user.smartDevices.RegisterSmartDeviceUseCase
import com.lansalor.domain.usecases.user.smartDevices.SetPrimaryDeviceUseCase
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.onboarding.OnboardingNavEvent.NavigateToLogin
import com.lansalor.safe.onboarding.OnboardingNavEvent.NavigateToMainActivity
import com.lansalor.safe.onboarding.OnboardingNavEvent.NavigateToPhoneVerification
import com.lansalor.safe.onboarding.OnboardingNavEvent.NavigateToPinTraining
import com.lansalor.safe.utils.validation.ValidateCamTokenUseCaseFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OnboardingViewModel(private val preferenceManager: PreferenceManager) : BaseViewModel() {

    /**
     * Only this class can write the state; observers get the read-only uiState view of the same
     * flow.
     */
    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * The lambda gets the current state as its receiver and returns the replacement. For example,
     * newState { copy(isProgress = true) } changes only the progress flag and keeps
     * isCrashDetectionSupported as it was.
     */
    private fun newState(stateCopy: OnboardingUiState.() -> OnboardingUiState) {
        _uiState.value = _uiState.value.stateCopy()
    }

    /**
     * Checks the user's onboarding state and navigates to the matching screen.
     */
    fun verifyUserOnboarded() {

        // Every call builds the whole dependency graph again. Nothing is cached between calls
        // except whatever getInstance and CamSdkApiComponentHolder.get() hand back.
        val validateCamTokenUseCase = ValidateCamTokenUseCaseFactory.create()
        val getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
        val interactor = CamSdkApiComponentHolder.get().provideGetUserInfoInteractor()
        val getFamilyOwnedByUserUseCase = GetFamilyOwnedByUserUseCase(FamilyRepo.getInstance())
        val deletePushTokenUseCase = DeletePushTokenUseCase(UserRepo.getInstance())
        // The four device-related use cases and the composite itself all use the UserRepo returned
        // by getInstance.
        val registerAndSetPrimaryDeviceUseCase = RegisterAndSetPrimaryDeviceUseCase(
            GetSmartDevicesUseCase(UserRepo.getInstance()),
            SetPrimaryDeviceUseCase(UserRepo.getInstance()),
            UpdatePushTokenUseCase(UserRepo.getInstance()),
            RegisterSmartDeviceUseCase(UserRepo.getInstance()),
            UserRepo.getInstance()
        )
        // The preferenceManager passed to this ViewModel's constructor is handed straight through
        // to the use case.
        val verifyUserOnboardedUseCase = VerifyUserOnboardedUseCase(
            validateCamTokenUseCase,
            getUserInfoUseCase,
            interactor,
            getFamilyOwnedByUserUseCase,
            registerAndSetPrimaryDeviceUseCase,
            deletePushTokenUseCase,
            preferenceManager
        )

        // preAction switches progress on, and onResult and onError both switch it off, so the
        // indicator clears on success and on failure. A successful result is sent with
        // navEventBlocking, while an error is sent with navEvent and always goes to login without
        // trust required.
        useCaseRunner(
            scope = viewModelScope,
            action = {
                verifyUserOnboardedUseCase()
            },
            preAction = {
                newState { copy(isProgress = true) }
            },
            onResult = { state ->
                newState { copy(isProgress = false) }

                val navEvent = when (state!!) {
                    // Both login states lead to the same event. The trustRequired flag is the only
                    // thing that tells the login screen which case it is in.
                    OnboardingState.LoggedInTrustRequired -> {
                        NavigateToLogin(trustRequired = true)
                    }

                    OnboardingState.LoginRequired -> {
                        NavigateToLogin(trustRequired = false)
                    }

                    OnboardingState.PhoneNumberRequired -> {
                        NavigateToPhoneVerification
                    }

                    OnboardingState.PinTrainingRequired -> {
                        NavigateToPinTraining
                    }

                    is OnboardingState.Onboarded -> {
                        // Onboarded is the only state that carries data. Its crash-detection flag
                        // is stored in the UI state before navigation is emitted, so observers can
                        // see it when the main screen opens.
                        newState {
                            copy(
                                isCrashDetectionSupported = state.isCrashDetectionSupported,
                                isProgress = false
                            )
                        }
                        NavigateToMainActivity
                    }
                }

                navEventBlocking(navEvent)
            },
            onError = {
                newState { copy(isProgress = false) }
                navEvent(NavigateToLogin(trustRequired = false))
            })
    }
}
