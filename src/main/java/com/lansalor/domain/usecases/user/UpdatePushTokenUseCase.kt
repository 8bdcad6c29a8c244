/*
 * Forwards the push token string to UserActions.updateDevicePushToken and returns that call's
 * Boolean result unchanged.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.domain.architecture.BaseUseCase

class UpdatePushTokenUseCase(private val userActions: UserActions): BaseUseCase<String, Boolean>() {
    override suspend fun run(params: String): Boolean {
        return userActions.updateDevicePushToken(params)
    }
}
