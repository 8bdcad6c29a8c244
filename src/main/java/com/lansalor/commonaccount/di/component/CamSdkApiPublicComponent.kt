package com.lansalor.commonaccount.di.component

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.commondi.component.base.BaseComponent

/**
 * What the account module offers the host app (CamSdkApiComponentHolder.get()).
 */
interface CamSdkApiPublicComponent : BaseComponent {
    /**
     * The only provision this interface gives the host app. Anything else the host should reach
     * has to be added here.
     */
    fun provideGetUserInfoInteractor(): GetUserInfoInteractor
}
