/*
 * This contract is passed in through CamSdkInverseComponentHolder and gives the module an
 * IsProfileContentAvailableInteractor.
 */
package com.lansalor.commonaccount.di.inverse

import com.lansalor.commonaccount.domain.interactors.IsProfileContentAvailableInteractor

interface CamSdkUiInverseDependencies {
    fun isProfileContentAvailableInteractor(): IsProfileContentAvailableInteractor
}
