/*
 * Fetches the list of BLE device entities from the device API actions. It takes no input and
 * returns the list without filtering or mapping.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

class GetAllDevicesUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
): BaseUseCase<Unit, List<BleDeviceEntity>>() {

    override suspend fun run(params: Unit): List<BleDeviceEntity> {
        return bleDeviceAPIActions.getAllDevices()
    }
}
