package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

/**
 * Sends the device's name and properties to the backend; a null name or battery level is sent as
 * unknown.
 */
class UpdateDeviceUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
) : BaseUseCase<UpdateDeviceUseCase.Params, Boolean>() {

    /**
     * Returns the repository's Boolean unchanged. Nulls are passed straight through, not replaced
     * here.
     */
    override suspend fun run(params: Params): Boolean = bleDeviceAPIActions.updateDevice(
        params.deviceId,
        params.deviceName,
        params.batteryLevel,
        params.fwVersion,
        params.mac
    )

    /**
     * Only deviceName and batteryLevel may be null. Firmware version and MAC must be known before
     * calling.
     */
    data class Params(
        val deviceId: String,
        val deviceName: String?,
        val batteryLevel: Int?,
        val fwVersion: String,
        val mac: String
    )
}
