/*
 * Fetches firmware metadata for the stored BLE model id and decides whether an update applies.
 * When it does, it posts the update file path and its md5 sum through `fwUpdateInfo`. The work
 * runs in `viewModelScope` through `useCaseRunner`, so it stops with the ViewModel. Failures are
 * only logged, and observers get nothing. It reads stored device state from `PreferencesRepo` to
 * compare the versions.
 */
package com.lansalor.safe.deviceInfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.domain.usecases.GetFirmwareMetadataUseCase
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class DeviceInfoViewModel : BaseViewModel() {

    /**
     * The mutable event stays private and is exposed read-only below, so only this class can post
     * an update.
     */
    private val _fwUpdateInfo: SingleLiveEvent<Pair<String, String>> = SingleLiveEvent()
    val fwUpdateInfo: LiveData<Pair<String, String>>
        get() = _fwUpdateInfo

    /**
     * Each call builds a new use case and starts a new run, so repeated calls can post more than
     * once.
     */
    fun getFirmwareMetadata() {

        val getFirmwareMetadataUseCase = GetFirmwareMetadataUseCase(
            BleDeviceAPIRepo.getInstance()
        )

        useCaseRunner(
            viewModelScope,
            block = {
                getFirmwareMetadataUseCase(
                    PreferencesRepo.getInstance().bleModelId
                )
            },
            onSuccess = { firmwareMetadata ->
                firmwareMetadata?.let {
                    // Only the first model whose first default path file name contains
                    // "application" is used. A model with an empty defaultPath list is
                    // skipped.
                    it.models?.firstOrNull { model -> model.defaultPath.firstOrNull()?.file?.contains("application") == true }
                        ?.defaultPath?.getOrNull(0)?.let { path ->
                            val fwVersion: String = path.version.split(".", limit = 3)[2]
                            val deviceFw: String = PreferencesRepo.getInstance().bleDeviceFw

                            if (fwVersion != deviceFw || PreferencesRepo.getInstance().appLoaderAddress.isNotEmpty()) {
                                ArloLog.d(
                                    TAG,
                                    "Update file path: ${path.file} | md5Sum: ${path.md5sum}"
                                )
                                // set a fw update if necessary
                                _fwUpdateInfo.value = Pair(path.file, path.md5sum)
                            }
                        }
                }
            },
            onError = {
                ArloLog.d(TAG, "Get firmware metadata error: $it")
            }
        )
    }
}
