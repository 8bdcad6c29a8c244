/*
 * Wraps a settings save as a use case: run forwards the entity held in Params to
 * UserActions.saveAppSettings and returns nothing.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.domain.architecture.BaseUseCase

class SaveAppSettingsUseCase(
    private val userRepo: UserActions
) : BaseUseCase<SaveAppSettingsUseCase.Params, Unit>() {

    override suspend fun run(params: Params) {
        userRepo.saveAppSettings(params.appSettingsEntity)
    }

    data class Params(val appSettingsEntity: AppSettingsEntity)

}
