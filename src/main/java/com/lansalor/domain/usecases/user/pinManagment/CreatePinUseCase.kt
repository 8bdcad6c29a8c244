/*
 * Hands a new PIN to UserActions.createPin and returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.user.pinManagment

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class CreatePinUseCase(private val userActions: UserActions) :
    BaseUseCase<CreatePinUseCase.Params, Boolean>() {

    data class Params(val pin: String)

    override suspend fun run(params: Params): Boolean {
        return userActions.createPin(params.pin)
    }

    companion object {
        /**
         * Shares this value with EditPinUseCase, while VerifyPinUseCase uses its own code.
         */
        const val INVALID_PIN_ERROR = "1001"
    }
}
