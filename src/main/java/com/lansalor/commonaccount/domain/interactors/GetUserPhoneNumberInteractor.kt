/*
 * Returns the current userInfo's phone, or null when userInfo is null or has no phone.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.domain.repository.UserInfoRepository

class GetUserPhoneNumberInteractor(private val userInfoRepository: UserInfoRepository) {

    operator fun invoke(): String? = userInfoRepository.userInfo?.phone
}
