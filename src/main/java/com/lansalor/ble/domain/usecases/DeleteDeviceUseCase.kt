/*
 * Deletes a device by passing the string parameter unchanged to the BLE device API actions. It
 * returns that call's Boolean result.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

class DeleteDeviceUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
) : BaseUseCase<String, Boolean>() {

    override suspend fun run(params: String): Boolean {
        return bleDeviceAPIActions.deleteDevice(params)
    }
}
