/*
 * Builds a profile header from the repository's current userInfo. It returns null when there is no
 * userInfo, and in that case the picture lookup is skipped as well.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.ProfilePicture.Profile
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import java.util.Locale

class GetUserProfileHeaderInteractor(private val userInfoRepository: UserInfoRepository) {

    operator fun invoke(): Profile? {
        val userInfo = userInfoRepository.userInfo
        return userInfo?.let {
            Profile(
                photoUrl = userInfoRepository.getUserProfilePicture(),
                name = arrayOf(userInfo.firstName, userInfo.lastName).filterNotNull()
                    .joinToString(" ") { string ->
                        string.replaceFirstChar {
                            it.titlecase(
                                Locale.getDefault()
                            )
                        }
                    },
                email = userInfo.email
            )
        }
    }
}
