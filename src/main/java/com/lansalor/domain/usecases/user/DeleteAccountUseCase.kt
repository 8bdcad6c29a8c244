package com.lansalor.domain.usecases.user

import android.util.Base64

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.wrapper.APIResult

/**
 * Initialise this use case for deleting the user's account
 *
 * @property userActions Actions for performing operations on the account of a user
 */
class DeleteAccountUseCase(
    private val userActions: UserActions
) : BaseUseCase<DeleteAccountUseCase.Params, APIResult<Boolean>>() {

    data class Params(
        val email: String,
        val password: String
    )

    /**
     * Without an active user that has a user ID, no request is made and an unauthorised error is
     * returned.
     */
    override suspend fun run(params: Params): APIResult<Boolean> {
        val cachedUser = userActions.getActiveUser()
        // Make sure we have a user with a non null user ID
        if (cachedUser?.userId != null) {
            // The password is sent Base64-encoded on one line (NO_WRAP), using the platform
            // default charset for its bytes.
            return userActions.deleteUserAccount(
                userId = cachedUser.userId,
                email = params.email,
                password = Base64.encodeToString(params.password.toByteArray(), Base64.NO_WRAP)
            )
        }
        return APIResult.Error(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
    }
}
