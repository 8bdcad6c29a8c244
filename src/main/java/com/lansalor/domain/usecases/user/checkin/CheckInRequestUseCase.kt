/*
 * Forwards a check-in request for one user in a family, with a message, to the user actions layer
 * and returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.user.checkin

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class CheckInRequestUseCase (
     private val userActions: UserActions
): BaseUseCase<CheckInRequestUseCase.Params, Boolean>(){
    override suspend fun run(params: Params): Boolean {
        return userActions.requestCheckIn(params.familyId, params.userId, params.message)
    }

    data class Params(
        val familyId: String,
        val userId: String,
        val message: String,
    )
}
