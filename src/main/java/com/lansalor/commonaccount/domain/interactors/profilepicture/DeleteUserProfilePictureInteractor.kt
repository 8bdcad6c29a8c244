/*
 * Deletes the user's profile picture by delegating to the repository and returning its Result
 * unchanged, so the caller handles success and failure from one Result.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

/**
 * Executes a request to delete a user profile picture
 */
class DeleteUserProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    suspend fun execute(): Result<ProfilePictureResponse> {
        return userInfoRepository.deleteUserProfilePicture()
    }
}
