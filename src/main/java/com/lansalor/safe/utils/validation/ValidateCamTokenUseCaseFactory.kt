/*
 * Builds a ValidateCamTokenUseCase from the user-info interactor supplied by
 * CamSdkApiComponentHolder and the shared PreferencesRepo instance, returning a new use case on
 * every create call.
 */
package com.lansalor.safe.utils.validation

import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.user.ValidateCamTokenUseCase

object ValidateCamTokenUseCaseFactory {

    fun create(): ValidateCamTokenUseCase {
        return ValidateCamTokenUseCase(
                CamSdkApiComponentHolder.get().provideGetUserInfoInteractor(),
                PreferencesRepo.getInstance()
        )
    }
}
