package com.lansalor.domain.usecases.user

import com.lansalor.domain.architecture.BaseUseCase

/**
 * Initialise this use case for deleting the device's push token from the backend.
 *
 * @property userActions Actions for performing operation on the account of a user
 */
class DeletePushTokenUseCase(private val userActions: UserActions) : BaseUseCase<Unit, Boolean>(){

    /**
     * Returns the boolean result of the token deletion as reported by the user actions.
     */
    override suspend fun run(params: Unit): Boolean {
        return userActions.deleteFCMToken()
    }
}
