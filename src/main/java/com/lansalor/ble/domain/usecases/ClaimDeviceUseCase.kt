/*
 * Wraps the device-claim API call as a use case: run forwards the Params fields to claimDevice and
 * returns its Boolean result.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

class ClaimDeviceUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions
) : BaseUseCase<ClaimDeviceUseCase.Params, Boolean>() {

    /**
     * The arguments are positional, so their order must match claimDevice's parameters. Swapping
     * two String fields would still compile but would send the wrong values.
     */
    override suspend fun run(params: Params) = bleDeviceAPIActions.claimDevice(
        params.firmwareVersion,
        params.deviceName,
        params.modelId,
        params.serialNumber,
        params.batteryLevel,
        params.bKeyId,
        params.claimCode
    )

    data class Params(
        val firmwareVersion: String,
        val deviceName: String,
        val modelId: String,
        val serialNumber: String,
        val batteryLevel: Int?,
        val bKeyId: String,
        val claimCode: String
    )
}
