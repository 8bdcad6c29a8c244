/*
 * Checks a PIN by forwarding it to UserActions.verifyPin; run adds no logic and returns that
 * Boolean directly.
 */
package com.lansalor.domain.usecases.user.pinManagment

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class VerifyPinUseCase(private val userActions: UserActions) :
    BaseUseCase<VerifyPinUseCase.Params, Boolean>() {

    data class Params(val pin: String)

    override suspend fun run(params: Params): Boolean {
        return userActions.verifyPin(params.pin)
    }

    companion object {
        /**
         * Differs from the create and edit codes.
         */
        const val INVALID_PIN_ERROR = "1002"
    }
}
