/*
 * Drives a firmware update of a BLE button and relays its progress to the UI as one-shot LiveData
 * events. getFirmwareMetadata decides whether an update is needed and publishes the file path and
 * md5 pair. The caller passes that pair to downloadFirmwareFile, which publishes the local file
 * location. Between subscribeToEvents and unsubscribeFromEvents, the shared OTAService.otaManager
 * calls back into this object, and button events from the BLE repository are mapped into ready,
 * OTA-mode and error events. isDebugDevice separately checks the stored serial number against a
 * bundled asset list.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.ble.domain.usecases.DownloadFirmwareUseCase
import com.lansalor.ble.domain.usecases.GetFirmwareMetadataUseCase
import com.lansalor.ble.service.OTAManager
import com.lansalor.ble.service.OTAService
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.utils.Utils
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.io.forEachLine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

class FirmwareUpdateViewModel(
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter(),
    private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance(),
): BaseViewModel(),
    OTAManager.OTAConnectionListener {
    /**
     * Holds the collector started by observeBleEvents; unsubscribeFromEvents cancels it and sets
     * it back to null.
     */
    private var buttonEventsJob: Job? = null

    private val _enterOTAMode = SingleLiveEvent<Boolean>()
    val enterOTAMode: LiveData<Boolean> = _enterOTAMode

    private val _deviceReady = SingleLiveEvent<Boolean>()
    val deviceReady: LiveData<Boolean> = _deviceReady

    private val _deviceError = SingleLiveEvent<FirmwareUpdateError>()
    val deviceError: LiveData<FirmwareUpdateError> = _deviceError

    private val _fileLocation = SingleLiveEvent<String>()
    val fileLocation: LiveData<String> = _fileLocation

    private val _connectionState =  SingleLiveEvent<Int>()
    val connectionState: LiveData<Int> = _connectionState

    private val _updateCompleted = SingleLiveEvent<Boolean>()
    val updateCompleted: LiveData<Boolean> = _updateCompleted

    private val _updateProgress = SingleLiveEvent<Int>()
    val updateProgress: LiveData<Int> = _updateProgress

    private val _isDebug = SingleLiveEvent<Boolean>()
    val isDebug: LiveData<Boolean> = _isDebug
    /**
     * Lazily filled cache of serial numbers from the asset file; while it is empty, isDebugDevice
     * tries to load the file again.
     */
    private val validSerialNumbers = HashSet<String>()

    /**
     * The pair is the firmware file path and its md5sum, in the order downloadFirmwareFile takes
     * them; a null value means the device firmware is already current.
     */
    private val _fwUpdateInfo = SingleLiveEvent<Pair<String, String>?>()
    val fwUpdateInfo: LiveData<Pair<String, String>?> = _fwUpdateInfo

    fun getFirmwareMetadata() {
        val getFirmwareMetadataUseCase = GetFirmwareMetadataUseCase(BleDeviceAPIRepo.getInstance())

        useCaseRunner(
            viewModelScope,
            action = {
                val arloButtonModelId = Utils.getArloButtonModelId(PreferencesRepo.getInstance().bleModelId)
                getFirmwareMetadataUseCase.invoke(arloButtonModelId)
            },
            onResult = { firmwareUpdateEntity ->
                firmwareUpdateEntity?.let { entity ->
                    val fwModel = entity.models?.firstOrNull {
                        // Only the first path of each model is checked, and a model with an empty
                        // defaultPath list is skipped.
                        it.defaultPath.getOrNull(0)?.file?.contains("application") == true
                    }

                    //Verify model and current firmware version match to prevent unnecessary update
                    fwModel?.defaultPath?.getOrNull(0)?.let { fwInfo ->
                        val newVer = fwInfo.version.split(".", limit = 3 )[2]
                        if (newVer != PreferencesRepo.getInstance().bleDeviceFw || PreferencesRepo.getInstance().appLoaderAddress.isNotEmpty()) {
                            ArloLog.d(TAG, "Update file path: " + fwInfo.file + " | md5Sum: " + fwInfo.md5sum)
                            // setValue is used here, which LiveData only allows on the main
                            // thread, so onResult is expected to run there.
                            _fwUpdateInfo.value = Pair(fwInfo.file, fwInfo.md5sum)
                        } else {
                            _fwUpdateInfo.value = null // Firmware is up-to-date
                        }
                    }
                }
            },
            onError = { error ->
                ArloLog.d(TAG, "Get firmware metadata error: $error")
                _deviceError.value = FirmwareUpdateError.DownloadFailed
            }
        )
    }

    /**
     * Sends the message both to the local log and to the exception reporter.
     */
    fun logMessage(message: String) {
        ArloLog.d(TAG, message)
        exceptionReporter.logMessage(message)
    }

    fun downloadFirmwareFile(updateFilePath: String, md5Sum: String) {
        val downloadFirmwareUseCase = DownloadFirmwareUseCase(BleDeviceAPIRepo.getInstance())

        useCaseRunner(
            viewModelScope,
            block = {
                downloadFirmwareUseCase.invoke(DownloadFirmwareUseCase.Params(updateFilePath, md5Sum))
            },
            onSuccess = {
                if (it.isNotEmpty()) {
                    // An empty result publishes nothing, so the UI receives neither a file
                    // location nor an error.
                    ArloLog.d(TAG, "tmp file path = $it")
                    _fileLocation.value = it
                }
            },
            onError = {
                ArloLog.d(TAG, "Error downloading firmware file: " + it.localizedMessage)
                _deviceError.value = FirmwareUpdateError.DownloadFailed
            }
        )
    }

    /**
     * Must be paired with unsubscribeFromEvents, since the listener is registered on a shared
     * manager that outlives this ViewModel.
     */
    fun subscribeToEvents() {
        OTAService.otaManager.addConnectionListener(this)
        observeBleEvents()
    }

    fun unsubscribeFromEvents() {
        OTAService.otaManager.removeConnectionListener(this)
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }

    private fun observeBleEvents() {
        // postValue is used inside the collector because the flow may emit off the main thread.
        // collectLatest cancels handling of an event when a newer one arrives.
        buttonEventsJob = viewModelScope.runInCoroutine {
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent>()
                .collectLatest { bleEvent ->
                    when (bleEvent) {
                        BleEvent.ButtonEvent.DeviceReady -> _deviceReady.postValue(true)
                        BleEvent.ButtonEvent.EnterOTAMode -> _enterOTAMode.postValue(true)
                        is BleEvent.ButtonEvent.DeviceError -> {
                            when (bleEvent.error) {
                                // Only these two device errors reach the UI; every other
                                // BleDeviceError, and every non-error event besides DeviceReady
                                // and EnterOTAMode, is dropped.
                                BleDeviceError.OperationFailedDeviceDisconnected -> _deviceError.postValue(FirmwareUpdateError.DeviceDisconnected)
                                BleDeviceError.NoConnectPermission -> _deviceError.postValue(FirmwareUpdateError.NoPermission)
                                else -> { }
                            }

                        }
                        else -> {

                        }
                    }
                }
        }
    }

    /**
     * These OTA callbacks use setValue, so the manager must invoke them on the main thread.
     */
    override fun onOTAConnectionStateChanged(connectionState: Int) {
        _connectionState.value = connectionState
    }

    override fun onUpdateCompleted() {
        _updateCompleted.value = true
    }

    override fun onFirmwareProgressUpdate(progress: Int) {
        _updateProgress.value = progress
    }

    /**
     * With no stored serial number, the device counts as debug at once. Otherwise the result is
     * whether the serial appears verbatim as a line of the asset file. If reading the file fails,
     * the set stays empty, the result is false, and the next call retries the read.
     */
    fun isDebugDevice() {
        if(PreferencesRepo.getInstance().bleDeviceSn.isEmpty()) {
            _isDebug.value = true
            return
        }
        if(validSerialNumbers.isEmpty()) {
            try {
                // Each whole line is added untrimmed, and forEachLine closes the reader once every
                // line is read.
                AppArchitecture.applicationContext.assets.open("EVT-PVT1-SN.txt").bufferedReader().forEachLine {
                    validSerialNumbers.add(it)
                }
            } catch (e: Exception) {
                ArloLog.d(TAG, "Error reading SN file: $e")
            }
        }
        _isDebug.value = validSerialNumbers.contains(PreferencesRepo.getInstance().bleDeviceSn)
    }
}
