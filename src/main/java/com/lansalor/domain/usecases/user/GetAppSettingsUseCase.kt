package com.lansalor.domain.usecases.user

import com.lansalor.domain.architecture.BaseUseCase

/**
 * Initialise this UseCase to fetch user preference information
 *
 * @property userActions Actions for performing operations on the user's profile
 */
class GetAppSettingsUseCase (private val userActions: UserActions) : BaseUseCase<Unit, AppSettingsEntity>() {

    /**
     * Returns the settings as provided; individual flags may be null.
     */
    override suspend fun run(params: Unit): AppSettingsEntity {
        return userActions.getAppSettings()
    }
}
