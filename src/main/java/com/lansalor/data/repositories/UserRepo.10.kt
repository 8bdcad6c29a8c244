package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.pin.PinDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class UserRepo private constructor() : UserActions {

    companion object {
        /**
         * Lazily creates the single shared repository on first access; the private constructor
         * prevents other instances.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }

    /**
     * Never assigned or read in the code shown.
     */
    private var activeUser: UserEntity? = null

    override suspend fun editPin(pin: String): Boolean {
        ArloLog.d(TAG, "editPin for user ${AppArchitecture.getUserId()}")

        val authorizedArloAPIDataSource: ArloSafeAPIDataSource =
            AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()
        val pinDto = PinDTO(pin = pin)
        // invoke performs the request and maps error responses and network failures to domain errors
        val response =
            authorizedArloAPIDataSource.invoke { changePin(AppArchitecture.getUserId(), AppArchitecture.getAuthToken(), pinDto) }

        // Returns true only when a response arrived and its success flag is true; a null response
        // or a missing or false flag yields false.
        return response?.success == true
    }
}
