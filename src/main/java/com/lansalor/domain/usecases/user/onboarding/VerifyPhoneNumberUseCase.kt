/*
 * Checks the code a user entered for a phone number by delegating to UserActions and returns its
 * Boolean result.
 */
package com.lansalor.domain.usecases.user.onboarding

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

// After user entered the OTP, use verifyPhoneNumber api to verify the phone number
class VerifyPhoneNumberUseCase(
    private val userActions: UserActions
) : BaseUseCase<VerifyPhoneNumberUseCase.Params, Boolean>() {

    /**
     * Forwards credentials, phone number and pin in that order, with no checks before the call.
     */
    override suspend fun run(params: Params): Boolean =
        userActions.verifyPhoneNumber(
            params.authCredentials,
            params.phoneNumber,
            params.pin
        )

    data class Params(
        val authCredentials: Pair<String, String>,
        val phoneNumber: String,
        val pin: String
    )

    companion object {
        // Code string for a wrong verification code, reachable without an instance.
        const val WRONG_VERIFICATION_CODE = "1001"
    }
}
