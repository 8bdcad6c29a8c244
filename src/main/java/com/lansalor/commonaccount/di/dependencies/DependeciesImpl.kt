package com.lansalor.commonaccount.di.dependencies

import com.lansalor.commonaccount.di.CamSdkModule
import com.lansalor.commonaccount.di.component.CamSdkApiComponentInternal
import com.lansalor.commonaccount.domain.repository.UserInfoRepository

/**
 * Hands the component the repositories that CommonAccountManager.initialize set up.
 */
@Suppress("DEPRECATION")
class DependeciesImpl : CamSdkApiComponentInternal.Dependencies {
    /**
     * Read from CamSdkModule on every call rather than kept, so it always returns whatever
     * initialize last stored there.
     */
    override fun getUserInfoRepository(): UserInfoRepository = CamSdkModule.dependencies.userInfoRepository
}
