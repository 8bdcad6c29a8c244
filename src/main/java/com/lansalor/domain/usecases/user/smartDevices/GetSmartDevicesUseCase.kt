/*
 * Returns UserActions.getSmartDevices for the given String, which IsCurrentDevicePrimaryUseCase
 * supplies as the user id; a null list passes through unchanged.
 */
package com.lansalor.domain.usecases.user.smartDevices

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetSmartDevicesUseCase(private val userActions: UserActions) : BaseUseCase<String, List<SmartDeviceEntity>?>() {

    override suspend fun run(params: String): List<SmartDeviceEntity>? {
        return userActions.getSmartDevices(params)
    }
}
