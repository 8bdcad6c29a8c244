/*
 * Fetches the user's profile picture response in a suspending call, passing the repository's
 * Result through with no mapping or caching here.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class FetchUserProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    suspend fun execute(): Result<ProfilePictureResponse> {
        return userInfoRepository.fetchUserProfilePicture()
    }
}
