package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

/**
 * Has the backend check the device's signature and returns the claim code it issues.
 */
class VerifyDeviceClaimUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
) : BaseUseCase<VerifyDeviceClaimUseCase.Params, String>() {

    /**
     * Returns the backend's claim code as is. This use case neither checks nor encodes any
     * argument.
     */
    override suspend fun run(params: Params): String =
        bleDeviceAPIActions.verifyDeviceClaim(params.deviceId, params.birthKeyId, params.rndSignature)

    data class Params(
        val deviceId: String,
        val birthKeyId: String,
        val rndSignature: String
    )
}
