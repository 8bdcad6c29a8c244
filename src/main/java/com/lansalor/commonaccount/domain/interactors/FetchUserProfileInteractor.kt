/*
 * Suspending counterpart of FetchUserProfileAsyncInteractor that returns the repository's
 * Result<OneCloudResponse> unchanged.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class FetchUserProfileInteractor(private val userInfoRepository: UserInfoRepository) {
    suspend operator fun invoke(): Result<OneCloudResponse> =
        userInfoRepository.fetchUserInfo()
}
