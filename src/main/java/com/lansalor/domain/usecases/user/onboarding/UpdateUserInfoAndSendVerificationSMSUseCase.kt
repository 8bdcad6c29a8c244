/*
 * Updates the user's details in one suspend call to UserActions and returns the Boolean that call
 * reports.
 */
package com.lansalor.domain.usecases.user.onboarding

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

// Set phone number and date of birth, after that send verification SMS
class UpdateUserInfoAndSendVerificationSMSUseCase(
    private val userActions: UserActions
) : BaseUseCase<UpdateUserInfoAndSendVerificationSMSUseCase.Params, Boolean>() {

    /**
     * Forwards credentials, date of birth, address and phone number in that order and returns the
     * result unchanged.
     */
    override suspend fun run(params: Params): Boolean =
        userActions.updateUserInformation(
            params.authCredentials,
            params.dateOfBirth,
            params.address,
            params.phoneNumber
        )

    /**
     * authCredentials is a pair of strings passed through as is; no field is checked here.
     */
    data class Params(
        val authCredentials: Pair<String, String>,
        val dateOfBirth: String,
        val address: String,
        val phoneNumber: String
    )
}
