/*
 * Downloads a firmware file through the BLE device API actions and returns the String that call
 * produces.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.domain.architecture.BaseUseCase

class DownloadFirmwareUseCase(
    private val bleDeviceAPIActions: BleDeviceAPIActions,
) : BaseUseCase<DownloadFirmwareUseCase.Params, String>() {

    /**
     * Both fields go to downloadFirmware unchanged, file path first and MD5 sum second.
     */
    data class Params(
        val filePath: String,
        val md5Sum: String,
    )

    override suspend fun run(params: Params): String {
        return bleDeviceAPIActions.downloadFirmware(params.filePath, params.md5Sum)
    }

}
