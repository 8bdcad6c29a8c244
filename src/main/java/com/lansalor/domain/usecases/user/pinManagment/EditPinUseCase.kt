/*
 * Passes the PIN from Params to UserActions.editPin and returns that call's Boolean as is.
 */
package com.lansalor.domain.usecases.user.pinManagment

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class EditPinUseCase(private val userActions: UserActions) :
    BaseUseCase<EditPinUseCase.Params, Boolean>() {

    data class Params(val pin: String)

    override suspend fun run(params: Params): Boolean {
        return userActions.editPin(params.pin)
    }

    companion object {
        /**
         * Identical to the code in CreatePinUseCase and different from VerifyPinUseCase's.
         */
        const val INVALID_PIN_ERROR = "1001"
    }
}
