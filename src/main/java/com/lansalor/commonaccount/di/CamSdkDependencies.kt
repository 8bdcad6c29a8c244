/*
 * Declares the four collaborators that a caller hands to CamSdkModule: two repositories, a user
 * picture source and a profile router. It is deprecated in favour of CamSdkApiComponent.
 */
package com.lansalor.commonaccount.di

import com.lansalor.commonaccount.data.UserPictureDataSource
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import com.lansalor.commonaccount.router.AccountProfileRouter

@Deprecated("Use [CamSdkApiComponent]")
interface CamSdkDependencies {
    val userInfoRepository: UserInfoRepository
    val accountManagementRepository: AccountManagementRepository
    val userPictureDataSource: UserPictureDataSource
    val accountProfileRouter: AccountProfileRouter
}
