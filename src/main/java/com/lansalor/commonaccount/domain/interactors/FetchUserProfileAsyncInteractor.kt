/*
 * Callback-style profile fetch that passes the callback straight to
 * UserInfoRepository.fetchUserInfo. Success, failure and threading all follow that repository
 * overload.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class FetchUserProfileAsyncInteractor(private val userInfoRepository: UserInfoRepository) {
    operator fun invoke(callback: RestController.MethodsCallback<OneCloudResponse?>) {
        userInfoRepository.fetchUserInfo(callback)
    }
}
