/*
 * Hands a Data object straight to the repository's saveHalfBakedUserInfo without performing any
 * checks of its own.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class SaveHalfBakedUserInfoInteractor(private val userInfoRepository: UserInfoRepository) {
    operator fun invoke(userInfo: Data) {
        userInfoRepository.saveHalfBakedUserInfo(userInfo)
    }
}
