/*
 * Returns the repository's picture-availability flag synchronously, with no network call or
 * suspension in this class.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class IsProfilePictureAvailableInteractor(private val userInfoRepository: UserInfoRepository) {
    fun execute(): Boolean {
        return userInfoRepository.isUserProfilePictureAvailable()
    }
}
