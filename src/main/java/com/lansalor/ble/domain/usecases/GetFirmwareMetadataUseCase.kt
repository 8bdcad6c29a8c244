/*
 * Looks up firmware metadata for a model id through the device API actions. A null result is
 * passed straight through, so callers must handle null.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.entities.FirmwareMetadataEntity
import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

class GetFirmwareMetadataUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
): BaseUseCase<String, FirmwareMetadataEntity?>() {

    override suspend fun run(modelId: String): FirmwareMetadataEntity? {
        return bleDeviceAPIActions.getFirmwareMetadata(modelId)
    }
}
