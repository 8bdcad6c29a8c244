/*
 * Hands a nullable profile picture string to the repository synchronously; null is forwarded as
 * is, not filtered out here.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class SetUserProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    fun execute(userProfilePicture: String?) {
        userInfoRepository.setUserProfilePicture(userProfilePicture)
    }
}
