package com.lansalor.domain.usecases.user.smartDevices

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase

class IsCurrentDevicePrimaryUseCase(private val getSmartDevicesUseCase: GetSmartDevicesUseCase) :
    BaseUseCase<Unit, Boolean>() {

    override suspend fun run(params: Unit): Boolean {
        val userId = AppArchitecture.userId
        // Passes true as the second argument to the base invoke; a null result counts as not
        // primary.
        val smartDevices = getSmartDevicesUseCase(userId, true)
        val currentDevice = smartDevices?.find { it.uuid == AppArchitecture.androidUUID }

        // True only when this device is listed and marked as the primary device.
        return currentDevice?.isPrimaryDevice == true
    }
}
