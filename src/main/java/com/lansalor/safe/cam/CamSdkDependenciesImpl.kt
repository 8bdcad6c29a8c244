/*
 * Supplies the account SDK's inverse dependencies; each call returns a new
 * IsProfileContentAvailableInteractorImpl, which always answers true.
 */
package com.lansalor.safe.cam

import com.lansalor.commonaccount.di.inverse.CamSdkUiInverseDependencies
import com.lansalor.commonaccount.domain.interactors.IsProfileContentAvailableInteractor

class CamSdkDependenciesImpl : CamSdkUiInverseDependencies {

    override fun isProfileContentAvailableInteractor(): IsProfileContentAvailableInteractor =
        IsProfileContentAvailableInteractorImpl()
}
