/*
 * Builds a new ValidateCamTokenUseCase on each call, using the user-info interactor from
 * CamSdkApiComponentHolder's current component and the caller's preferences.
 */
package com.lansalor.domain.utils

import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.usecases.user.ValidateCamTokenUseCase

object ValidateCamTokenUseCaseFactory {
    fun create(preferencesActions: PreferencesActions) =
            ValidateCamTokenUseCase(CamSdkApiComponentHolder.get().provideGetUserInfoInteractor(),
                    preferencesActions)

}
