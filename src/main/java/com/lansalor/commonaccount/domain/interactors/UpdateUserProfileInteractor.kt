/*
 * Suspends on the repository's saveUserInfo with the given Data and returns its Result. The
 * OneCloudResponse inside may be null even when the call succeeds.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class UpdateUserProfileInteractor(private val userInfoRepository: UserInfoRepository) {
    suspend operator fun invoke(userData: Data): Result<OneCloudResponse?> = userInfoRepository.saveUserInfo(userData)
}
