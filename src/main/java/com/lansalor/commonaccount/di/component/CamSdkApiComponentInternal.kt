package com.lansalor.commonaccount.di.component

import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import dagger.Component

/**
 * The Dagger component behind CamSdkApiPublicComponent (DaggerCamSdkApiComponentInternal).
 */
@Component(dependencies = [CamSdkApiComponentInternal.Dependencies::class])
interface CamSdkApiComponentInternal : CamSdkApiPublicComponent {

    @Component.Factory
    interface Factory {
        fun create(dependencies: Dependencies): CamSdkApiComponentInternal
    }

    /**
     * Whoever creates the component must supply these, because this component does not build the
     * UserInfoRepository.
     */
    interface Dependencies {
        fun getUserInfoRepository(): UserInfoRepository
    }
}
