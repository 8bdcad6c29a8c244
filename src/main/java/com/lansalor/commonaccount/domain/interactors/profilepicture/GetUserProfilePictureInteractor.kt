/*
 * Reads the stored profile picture string synchronously from the repository; a null value is
 * passed to the caller unchanged.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class GetUserProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    fun execute(): String? {
        return userInfoRepository.getUserProfilePicture()
    }
}
