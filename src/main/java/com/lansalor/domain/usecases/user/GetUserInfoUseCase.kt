package com.lansalor.domain.usecases.user

import com.lansalor.domain.architecture.BaseUseCase

/**
 * Initialise this use case for fetching a user's info
 *
 * @property userActions Actions for performing operation on the account of a user
 */
class GetUserInfoUseCase(private val userActions: UserActions) : BaseUseCase<String, UserEntity?>()
{
    /**
     * The result is null when no user info is available for the given ID.
     */
    override suspend fun run(userId: String): UserEntity? {
        return userActions.getUserInfo(userId)
    }

    companion object {
        /**
         * Error code string used to recognise a user-not-found response.
         */
        const val USER_NOT_FOUND = "1000"
    }
}
