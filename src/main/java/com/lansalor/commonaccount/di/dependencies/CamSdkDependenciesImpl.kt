/*
 * Implements the deprecated CamSdkDependencies by building concrete repositories, a picture source
 * and a router from the CommonAccountManager and PreferenceManager passed in. No property keeps a
 * value: each getter builds a new object on every read, so two reads of the same property give two
 * separate instances.
 */
package com.lansalor.commonaccount.di.dependencies

import android.content.Context
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.data.UserPictureDataSource
import com.lansalor.commonaccount.data.datasource.UserPictureDataSourceImpl
import com.lansalor.commonaccount.data.repository.AccountManagementRepositoryImpl
import com.lansalor.commonaccount.data.repository.UserInfoRepositoryImpl
import com.lansalor.commonaccount.di.CamSdkDependencies
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import com.lansalor.commonaccount.presentation.accountprofile.router.AccountProfileRouterImpl
import com.lansalor.commonaccount.router.AccountProfileRouter
import com.lansalor.commonaccount.singleton.PreferenceManager

@Deprecated("Use [CamSdkApiComponent]")
class CamSdkDependenciesImpl(
    private val cam: CommonAccountManager,
    private val preferenceManager: PreferenceManager
) : CamSdkDependencies {

    /**
     * Created fresh on every read, with no arguments.
     */
    override val userPictureDataSource: UserPictureDataSource
        get() = UserPictureDataSourceImpl()

    override val accountManagementRepository: AccountManagementRepository
        get() = AccountManagementRepositoryImpl(cam, preferenceManager)

    /**
     * Reads userPictureDataSource here, so each UserInfoRepositoryImpl gets its own new picture
     * source rather than sharing one.
     */
    override val userInfoRepository: UserInfoRepository
        get() = UserInfoRepositoryImpl(cam, preferenceManager, userPictureDataSource)

    override val accountProfileRouter: AccountProfileRouter
        get() {
            // The context is read from the manager each time the router is requested, not captured
            // when this object is built.
            val appContext: Context = cam.appContext
            return AccountProfileRouterImpl(appContext)
        }
}
