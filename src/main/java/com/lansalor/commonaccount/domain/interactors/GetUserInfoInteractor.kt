/*
 * Dagger can construct this class through its constructor. It returns the repository's userInfo as
 * it is at call time and never triggers a fetch.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import javax.inject.Inject

class GetUserInfoInteractor @Inject constructor(private val userInfoRepository: UserInfoRepository) {

    fun execute(): Data? = userInfoRepository.userInfo
}
