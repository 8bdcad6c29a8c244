/*
 * Works out the next onboarding step for the current user and returns it as an OnboardingState.
 * run checks a stored soft-logout flag first, then the cam token, then loads user info from two
 * sources. The result goes through an MFA check and then verifyIfPhoneOrPinRequired. From the user
 * lookups onward, any Throwable is turned into a state by handleError instead of being thrown to
 * the caller.
 */
package com.lansalor.domain.usecases.user.onboarding

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.GetFamilyOwnedByUserUseCase
import com.lansalor.domain.usecases.user.DeletePushTokenUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.ValidateCamTokenUseCase
import com.lansalor.domain.usecases.user.smartDevices.RegisterAndSetPrimaryDeviceUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

internal class VerifyUserOnboardedUseCase(
    private val validateCamTokenUseCase: ValidateCamTokenUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getUserInfoInteractor: GetUserInfoInteractor,
    private val getFamilyOwnedByUserUseCase: GetFamilyOwnedByUserUseCase,
    private val registerAndSetPrimaryDeviceUseCase: RegisterAndSetPrimaryDeviceUseCase,
    private val deletePushTokenUseCase: DeletePushTokenUseCase,
    private val preferenceManager: PreferenceManager
) : BaseUseCase<Unit, OnboardingState>() {

    override suspend fun run(params: Unit): OnboardingState {
        // This return comes before any token check, so no validation or push-token deletion runs.
        if (preferenceManager.softLogout) return OnboardingState.LoginRequired

        val isLoggedIn = validateCamTokenUseCase.invoke(true)
        // When the token is not valid, the push token is deleted and the user lookups below never
        // run.
        if (!isLoggedIn) {
            // delete the push token
            deletePushTokenUseCase.invoke(true)
            return OnboardingState.LoginRequired
        }
        return try {
            val userInfo = getUserInfoInteractor.execute()
            // The user id comes from the shared AppArchitecture object, not from params.
            val userId = AppArchitecture.userId
            val user = getUserInfoUseCase.invoke(userId, true)
            // Pending MFA setup takes priority over every other check, even a null user; if
            // userInfo is null, the safe call makes the condition false.
            if (userInfo?.mfaState == "ENABLED" && userInfo.mfaSetup == "PENDING")
                OnboardingState.LoggedInTrustRequired
            else {
                if (user == null) {
                    ArloLog.d(
                        TAG,
                        "getUserName User info is null."
                                + " Requesting for phone number verification"
                    )
                    // This returns from run itself, so a missing user asks for phone verification
                    // rather than being treated as an error.
                    return OnboardingState.PhoneNumberRequired
                }
                ArloLog.d(
                    TAG, "getUserName UserID " + user.userId
                            + " isPhoneNumberVerified " + user.isPhoneNumberVerified
                            + " hasPinCode " + user.hasPinCode
                )
                verifyIfPhoneOrPinRequired(user)
            }
        } catch (error: Throwable) {
            ArloLog.d(TAG, "getUserName error " + error.localizedMessage)
            // Exceptions thrown by the family fetch and device registration in
            // verifyIfPhoneOrPinRequired also end up here.
            handleError(error)
        }
    }

    private fun handleError(error: Throwable) = when (error) {
        is LocalizedDomainError.ArloAPIError -> {
            // Only error code "1000" leads to phone verification; any other code or error type
            // leads to LoginRequired.
            if (error.kind.errorCode == "1000") {
                ArloLog.d(TAG, "Error code " + error.kind.errorCode)
                OnboardingState.PhoneNumberRequired
            } else {
                OnboardingState.LoginRequired
            }
        }
        else -> OnboardingState.LoginRequired
    }

    /**
     * Checks run in order, so a user with neither a verified phone nor a PIN gets
     * PhoneNumberRequired.
     */
    private suspend fun verifyIfPhoneOrPinRequired(user: UserEntity) = when {
        !user.isPhoneNumberVerified -> OnboardingState.PhoneNumberRequired
        !user.hasPinCode -> OnboardingState.PinTrainingRequired
        else -> {
            // fetch the family owned by the user
            getFamilyOwnedByUserUseCase.invoke(user.userId, true)
            // register and set the primary device
            registerAndSetPrimaryDeviceUseCase.invoke(true)
            // Onboarded is returned only after both calls above have finished without throwing.
            OnboardingState.Onboarded(user.isCrashDetectionSupported())
        }
    }

}
