/*
 * Listens on the shared BLE event stream and turns API events into backend calls, then reports the
 * results back into the device flow. The collector starts in the constructor and stops in
 * finish(). Each handler builds a use case over bleDeviceAPIActions and runs it through
 * useCaseRunner on the injected scope, logging with updateDeviceStatus. On failure it wraps the
 * error message in a BleDeviceError and emits it as a DeviceError event. The claim path goes from
 * a VerifyClaimWithBackend event to a backend claim code, which is Base64-decoded to hex and
 * handed to a SignedPayloadCommandBuffer for sending to the device.
 */
package com.lansalor.ble.service.executors

import android.util.Base64

import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.ble.domain.repositories.BleEventActions
import com.lansalor.ble.domain.usecases.ClaimDeviceUseCase
import com.lansalor.ble.domain.usecases.CreateAlarmFromBleButtonUseCase
import com.lansalor.ble.domain.usecases.DeleteDeviceUseCase
import com.lansalor.ble.domain.usecases.UpdateDeviceUseCase
import com.lansalor.ble.domain.usecases.VerifyDeviceClaimUseCase
import com.lansalor.ble.service.sendBleCommand
import com.lansalor.ble.service.sendBleEvent
import com.lansalor.ble.service.updateDeviceStatus
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.ble.service.commands.mapToRawCommand
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.utils.CoroutineAware
import com.lansalor.domain.utils.runInCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Device identity such as serial, firmware, MAC and birth key id is read from preferencesActions
 * each time a request is built, not captured at construction. The alarm use case comes from a
 * factory that is called once per alarm.
 */
internal class BleApiExecutor(
    override val coroutineScope: CoroutineScope,
    private val preferencesActions: PreferencesActions,
    private val bleEventActions: BleEventActions,
    private val bleDeviceAPIActions: BleDeviceAPIActions,
    private val bleCommandExecutor: BleCommandExecutor,
    private val createAlarmFromBleButtonUseCaseFactory: () -> CreateAlarmFromBleButtonUseCase
) : CoroutineAware {

    /**
     * Set once by init; it becomes null again only in finish(), and nothing here restarts it.
     */
    private var observeApiEventsJob: Job? = null

    /**
     * Collection starts as soon as the object exists, so coroutineScope must already be active
     * when the constructor runs.
     */
    init {
        observeApiEvents()
    }

    /**
     * Cancelling and then nulling makes repeated calls harmless, because the safe call skips a
     * null job.
     */
    fun finish() {
        observeApiEventsJob?.cancel()
        observeApiEventsJob = null
    }

    /**
     * Events are handled one at a time in arrival order, and any event type not matched below
     * falls to the else branch and is ignored.
     */
    private fun observeApiEvents() {
        observeApiEventsJob = coroutineScope.runInCoroutine {
            bleEventActions.bleEvents.collect {
                when (it) {
                    is BleEvent.BleApiEvent.UpdateDevice -> updateDevice(it.batteryLevel, it.deviceName)
                    BleEvent.BleApiEvent.RemoveDevice -> removeDevice()
                    is BleEvent.BleApiEvent.VerifyRandomSignatureWithBackend -> verifyRndSignatureWithBackend(it.rndSignature)
                    is BleEvent.BleApiEvent.VerifyClaimWithBackend -> verifyClaimWithBackend(it.snSignature)
                    // The training-mode flag is read when each release arrives, so changing the
                    // preference affects the next long press.
                    BleEvent.ButtonEvent.LongPressRelease -> if (!preferencesActions.bleTrainingMode) createAlarm()
                    else -> Unit
                }
            }
        }
    }

    /**
     * A success result of false produces neither a log nor an error event; only a thrown failure
     * reaches onError.
     */
    private fun updateDevice(batteryLevel: Int? = null, deviceName: String? = null) {
        val uduc = UpdateDeviceUseCase(bleDeviceAPIActions)
        useCaseRunner(
            coroutineAware = this,
            coroutineScope = this.coroutineScope,
            block = {
                val params = UpdateDeviceUseCase.Params(
                    deviceId = preferencesActions.bleDeviceSn,
                    deviceName = deviceName,
                    batteryLevel = batteryLevel,
                    fwVersion = preferencesActions.bleDeviceFw,
                    mac = preferencesActions.bleDeviceAddress
                )
                uduc(params)
            },
            onSuccess = { success ->
                if (success) {
                    updateDeviceStatus(coroutineScope, "Device successfully updated")
                }
            },
            onError = {
                updateDeviceStatus(coroutineScope, "Update device error : ${it.localizedMessage}")
                notifyError(BleDeviceError.BackendUpdateFailed(it.localizedMessage))
            }
        )
    }

    /**
     * Deletes by the stored serial. After a true result, or the error code handled below, it goes
     * on to reset the device; any other failure stops without a reset.
     */
    private fun removeDevice() {
        updateDeviceStatus("Removing ble device")
        val dduc = DeleteDeviceUseCase(bleDeviceAPIActions)
        useCaseRunner(
            coroutineAware = this,
            coroutineScope = this.coroutineScope,
            block = {
                dduc(preferencesActions.bleDeviceSn)
            },
            onSuccess = { success ->
                if (success) {
                    updateDeviceStatus("Device successfully removed from backend")

                    // lastState is read when the backend replies, not when removal began. If the
                    // device is not connected by then, a ManualResetRequired event is emitted
                    // instead of sending the reset command.
                    if (BleStateRepo.getInstance().lastState != BLEDeviceState.DEVICE_CONNECTED) {
                        sendBleEvent(BleEvent.ButtonEvent.ManualResetRequired)
                    } else {
                        factoryReset()
                    }
                }
            },
            onError = {
                if ((it as? LocalizedDomainError.ArloAPIError)?.kind?.errorCode == "4002") {
                    // Device not found in backend, so reset directly
                    updateDeviceStatus("Device not found on backend")

                    if (BleStateRepo.getInstance().lastState != BLEDeviceState.DEVICE_CONNECTED) {
                        sendBleEvent(BleEvent.ButtonEvent.ManualResetRequired)
                    } else {
                        factoryReset()
                    }
                } else {
                    // Other errors leave the device untouched locally and surface as
                    // BackendRemoveFailed.
                    updateDeviceStatus("Delete device error : ${it.localizedMessage}")
                    notifyError(BleDeviceError.BackendRemoveFailed(it.localizedMessage))
                }
            }
        )
    }

    /**
     * The random signature from the event becomes the claimCode of the claim request, and the
     * remaining fields come from stored preferences.
     */
    private fun verifyRndSignatureWithBackend(rndSign: String) {
        updateDeviceStatus("Rnd decoded as base64: $rndSign")
        val cduc = ClaimDeviceUseCase(bleDeviceAPIActions)
        useCaseRunner(
            coroutineAware = this,
            coroutineScope = this.coroutineScope,
            block = {
                val params = ClaimDeviceUseCase.Params(
                    firmwareVersion = preferencesActions.bleDeviceFw,
                    deviceName = preferencesActions.bleDeviceName,
                    modelId = preferencesActions.bleModelId,
                    serialNumber = preferencesActions.bleDeviceSn,
                    batteryLevel = if (preferencesActions.bleBatteryLevel > 0) preferencesActions.bleBatteryLevel else null, //Only pass in values greater than 0
                    bKeyId = preferencesActions.bleBirthKeyId,
                    claimCode = rndSign
                )
                cduc(params)
            },
            onSuccess = { success ->
                if (success) {
                    // DeviceVerified is emitted only on a true result; a false result is silent.
                    updateDeviceStatus("Device successfully claimed")
                    sendBleEvent(BleEvent.ButtonEvent.DeviceVerified)
                }
            },
            onError = {
                updateDeviceStatus("Claim device error : ${it.localizedMessage}")
                notifyError(BleDeviceError.ClaimFailed(it.localizedMessage))
            }
        )
    }

    /**
     * The factory is invoked inside the block, so each long press gets a new use case instance
     * created within the coroutine. Success needs no handling, so only errors are reported.
     */
    private fun createAlarm() {
        useCaseRunner(
            coroutineAware = this,
            coroutineScope = this.coroutineScope,
            block = {
                val buc: CreateAlarmFromBleButtonUseCase = createAlarmFromBleButtonUseCaseFactory()
                buc()
            },
            onError = {
                updateDeviceStatus("create alarm error $it")
                notifyError(BleDeviceError.CreateAlarmError(it.localizedMessage))
            }
        )
    }

    /**
     * The backend returns a claim code string, which flows straight into conversion and
     * transmission to the device.
     */
    private fun verifyClaimWithBackend(signature: String) {
        updateDeviceStatus("Base 64 decoded hash: $signature")
        val vdcuc = VerifyDeviceClaimUseCase(bleDeviceAPIActions)
        useCaseRunner(
            coroutineAware = this,
            coroutineScope = this.coroutineScope,
            block = {
                val params = VerifyDeviceClaimUseCase.Params(
                    deviceId = preferencesActions.bleDeviceSn,
                    birthKeyId = preferencesActions.bleBirthKeyId,
                    rndSignature = signature
                )
                vdcuc(params)
            },
            onSuccess = {
                updateDeviceStatus("Claim code: $it")
                convertClaimCodeAndSendToDevice(it)
            },
            onError = {
                updateDeviceStatus("Verify claim code error : ${it.localizedMessage}")
                notifyError(BleDeviceError.VerifyClaimFailed(it.localizedMessage))
            }
        )
    }

    /**
     * A new buffer is created for each claim code and shares this executor's scope and event
     * stream. start() begins the send, and this method does not wait for it to finish.
     */
    private fun convertClaimCodeAndSendToDevice(claimCode: String) {
        val token = convertClaimCodeToHex(claimCode)
        val commandBuffer = SignedPayloadCommandBuffer(
            bleCommandExecutor = bleCommandExecutor,
            encryptedHexStringPayload = token,
            bleCommandActions = BleCommandDispatcher.getInstance(),
            bleEventActions = bleEventActions,
            coroutineScope = coroutineScope
        )
        commandBuffer.start()
    }

    /**
     * The claim code arrives as Base64 text and is decoded to raw bytes before hex encoding. For
     * example, "AQI=" decodes to the two bytes 0x01 and 0x02. Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    private fun convertClaimCodeToHex(claimCode: String): String {
        val bytearray = BluetoothDataUtils.stringToByteArray(claimCode)
        val decoded = Base64.decode(bytearray, Base64.DEFAULT)
        val asHexStr = BluetoothDataUtils.byteArrayToHexString(decoded)
        updateDeviceStatus("Converted hex code. length = ${asHexStr.length} | res = $asHexStr")
        return asHexStr
    }

    private fun factoryReset() {
        // The raw byte form of the reset command is logged before the same Command is dispatched
        // through sendBleCommand.
        updateDeviceStatus("Factory resetting device: ${BluetoothDataUtils.byteArrayToHexString(Command.FactoryResetCommand.mapToRawCommand())}")
        sendBleCommand(Command.FactoryResetCommand)
    }

    /**
     * All backend failures in this class go through this one event type, and the specific cause is
     * carried in the BleDeviceError subtype.
     */
    private fun notifyError(bleDeviceError: BleDeviceError) {
        sendBleEvent(BleEvent.ButtonEvent.DeviceError(bleDeviceError))
    }
}
