/*
 * Passes the availability flag to the repository synchronously and returns nothing, so callers get
 * no success or failure signal.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class SetProfilePictureAvailableInteractor(private val userInfoRepository: UserInfoRepository) {
    fun execute(isPictureAvailable: Boolean) {
        userInfoRepository.setUserProfilePictureAvailable(isPictureAvailable)
    }
}
