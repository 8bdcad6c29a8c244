/*
 * Runs the GATT setup for one device and turns its notifications into app events. After service
 * discovery it caches the characteristics it knows and reads device info in a fixed chain:
 * firmware, battery, serial number, birth key, model id, then both serial-signature halves. It
 * then switches on notifications in a second chain: result, button, battery, then both
 * random-signature halves. Each read or descriptor-write callback starts the next request, so only
 * one request is in flight at a time. Command results go to the command dispatcher, other outcomes
 * go out through sendBleEvent, and finish drops the gatt and the executors.
 */
package com.lansalor.ble.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.ButtonResponse
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.ble.domain.usecases.CreateAlarmFromBleButtonUseCase
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_BATTERY_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_BIRTH_KEY_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_BUTTON_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_COMMAND_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_DEVICE_NAME_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_FW_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_MODEL_ID_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_RESULT_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_RND_SIGN_P1_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_RND_SIGN_P2_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_SN_SIGN_P1_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_SN_SIGN_P2_UUID
import com.lansalor.ble.service.BLEConstants.BLE_CHAR_SN_UUID
import com.lansalor.ble.service.BLEConstants.BLE_DESCRIPTOR_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_CONTROL_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_DEVICE_INFO_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_GENERIC_UUID
import com.lansalor.ble.service.BLEConstants.BLE_SERVICE_STATE_UUID
import com.lansalor.ble.service.commands.BLECommandManager
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.ble.service.executors.BleApiExecutor
import com.lansalor.ble.service.executors.BleCommandExecutor
import com.lansalor.ble.service.executors.BluetoothDataUtils
import com.lansalor.ble.service.executors.BluetoothDataUtils.byteArrayToHexString
import com.lansalor.ble.service.executors.BluetoothDataUtils.byteArrayToString
import com.lansalor.ble.service.executors.BluetoothDataUtils.firmwareBytesToString
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.utils.CoroutineAware
import com.lansalor.domain.utils.runInCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

class BleGattCallback(
    private val deviceAddress: String,
    private val bleButtonEventDispatcher: BleButtonEventDispatcher,
    internal val bleConnectionActions: BleConnectionActions,
    private val commandDispatcher: BleCommandDispatcher,
    private val preferenceActions: PreferencesActions,
    private val createAlarmFromBleButtonUseCaseFactory: () -> CreateAlarmFromBleButtonUseCase,
    override val coroutineScope: CoroutineScope
) : BluetoothGattCallback(), CoroutineAware {

    /**
     * All characteristic references start null and are filled in onServicesDiscovered. Any that
     * the device lacks stay null, so later reads and writes on them go through null-tolerant
     * calls.
     */
    internal var deviceNameCharacteristic: BluetoothGattCharacteristic? = null
    private var firmwareCharacteristic: BluetoothGattCharacteristic? = null
    private var batteryCharacteristic: BluetoothGattCharacteristic? = null
    private var serialNoCharacteristic: BluetoothGattCharacteristic? = null
    private var birthKeyCharacteristic: BluetoothGattCharacteristic? = null
    private var modelIdCharacteristic: BluetoothGattCharacteristic? = null
    private var snSignP1Characteristic: BluetoothGattCharacteristic? = null
    private var snSignP2Characteristic: BluetoothGattCharacteristic? = null
    private var rndSignP1Characteristic: BluetoothGattCharacteristic? = null
    private var rndSignP2Characteristic: BluetoothGattCharacteristic? = null
    private var buttonCharacteristic: BluetoothGattCharacteristic? = null
    private var commandCharacteristic: BluetoothGattCharacteristic? = null
    private var resultCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Set when services are discovered and cleared in finish. The device-name read-back goes
     * through this field, so it does nothing after finish.
     */
    internal var gatt: BluetoothGatt? = null

    /**
     * Created only when the command characteristic exists. They are rebuilt together and torn down
     * together.
     */
    private var bleCommandExecutor: BleCommandExecutor? = null
    private var bleApiExecutor: BleApiExecutor? = null
    /**
     * Holds only the factory-reset collector's job, so tearDownExecutors cancels that collector
     * alone.
     */
    private var commandExecutionsJob: Job? = null


    /**
     * Throttle flag for battery notifications. While it is true, incoming battery values are
     * dropped, not queued.
     */
    private var waitForBattery = false

    /**
     * Raw serial-number bytes as last read from the device.
     */
    private var serialNumber = ByteArray(0)

    /**
     * Halves of the serial signature, read during setup and joined P1 then P2 for the claim check.
     */
    private var snSignP1: ByteArray = ByteArray(0)
    private var snSignP2: ByteArray = ByteArray(0)

    /**
     * Halves of the random signature, which arrive as notifications and are joined when P2 comes
     * in.
     */
    private var rndSignP1: ByteArray = ByteArray(0)
    private var rndSignP2: ByteArray = ByteArray(0)

    /**
     * Passes the raw new state and status on as an event and keeps no state of its own, so the
     * connection logic lives with the listeners of that event.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        sendBleEvent(BleEvent.ButtonEvent.ConnectionStateChanged(newState, status))
        updateDeviceStatus("Device connection state changed: $newState. Status = $status; device state = ${bleConnectionActions.lastState}")
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        // A null gatt gives a null size, which is not 0, so it takes the success branch and leaves
        // every characteristic null.
        updateDeviceStatus("Services discovered: size (${gatt?.services?.size})")
        if ((gatt?.services?.size == 0)) {
            sendBleEvent(BleEvent.ButtonEvent.EmptyServiceError)
            return
        } else {
            sendBleEvent(BleEvent.ButtonEvent.ServicesDiscovered)
        }
        // Stored before the lookups so that finish and the device-name read-back can reach the
        // connection later.
        this.gatt = gatt
        deviceNameCharacteristic =
            gatt?.getService(BLE_SERVICE_GENERIC_UUID)?.getCharacteristic(BLE_CHAR_DEVICE_NAME_UUID)
        firmwareCharacteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_FW_UUID)
        serialNoCharacteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_SN_UUID)
        modelIdCharacteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_MODEL_ID_UUID)
        snSignP1Characteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_SN_SIGN_P1_UUID)
        snSignP2Characteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_SN_SIGN_P2_UUID)
        rndSignP1Characteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_RND_SIGN_P1_UUID)
        rndSignP2Characteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_RND_SIGN_P2_UUID)
        birthKeyCharacteristic =
            gatt?.getService(BLE_SERVICE_DEVICE_INFO_UUID)?.getCharacteristic(BLE_CHAR_BIRTH_KEY_UUID)
        buttonCharacteristic =
            gatt?.getService(BLE_SERVICE_STATE_UUID)?.getCharacteristic(BLE_CHAR_BUTTON_UUID)
        batteryCharacteristic =
            gatt?.getService(BLE_SERVICE_STATE_UUID)?.getCharacteristic(BLE_CHAR_BATTERY_UUID)
        commandCharacteristic =
            gatt?.getService(BLE_SERVICE_CONTROL_UUID)?.getCharacteristic(BLE_CHAR_COMMAND_UUID)
        resultCharacteristic =
            gatt?.getService(BLE_SERVICE_CONTROL_UUID)?.getCharacteristic(BLE_CHAR_RESULT_UUID)
        // The gatt cannot be null inside this block because the command characteristic was found
        // through it.
        commandCharacteristic?.let {
            initializeExecutors(it, gatt!!)
        }
        // Starts the read chain with firmware. The device name is not read here; it is only read
        // back after a rename.
        gatt?.readCharacteristic(firmwareCharacteristic)
    }

    @Deprecated("Used natively in Android 12 and lower", ReplaceWith("onCharacteristicRead(gatt, characteristic, characteristic.value, status)"))
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        // Older Android versions deliver the value on the characteristic, so this forwards it to
        // the value-based overload and both paths share one handler.
        onCharacteristicRead(gatt, characteristic, characteristic.value, status)
    }

    /**
     * Each branch stores its value and then requests the next read, so a missing or failed read
     * stops the chain there. The status is not checked, and UUIDs not listed here are ignored.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        when (characteristic.uuid) {
            BLE_CHAR_DEVICE_NAME_UUID -> {
                // Reached only through the read-back after a rename. It marks the device as
                // claimed, which later skips the claim check in onDescriptorWrite.
                val deviceName = byteArrayToString(value)
                updateDeviceStatus("Device name: $deviceName")
                preferenceActions.bleDeviceName = deviceName
                preferenceActions.bleDeviceAddress = deviceAddress
                preferenceActions.bleDeviceClaimed = true
                sendBleEvent(BleEvent.BleApiEvent.UpdateDevice(deviceName = deviceName))
                sendBleEvent(BleEvent.ButtonEvent.DeviceReady)
            }
            BLE_CHAR_FW_UUID -> {
                val firmwareVersion = firmwareBytesToString(value)
                updateDeviceStatus("Firmware version: $firmwareVersion")
                preferenceActions.bleDeviceFw = firmwareVersion
                // Reads the battery once here even though notifications for it are switched on
                // later.
                gatt.readCharacteristic(batteryCharacteristic)
            }
            BLE_CHAR_BATTERY_UUID -> {
                // The byte is rendered as hex digits and then parsed back as a base-16 number, so a
                // single byte 0x64 gives "64" and so the level 100.
                val batteryLevel = BluetoothDataUtils.byteArrayToHexString(value).toInt(16)
                updateDeviceStatus("Battery level: $batteryLevel")
                preferenceActions.bleBatteryLevel = batteryLevel
                gatt.readCharacteristic(serialNoCharacteristic)
            }
            BLE_CHAR_SN_UUID -> {
                serialNumber = value
                val serialNumber = byteArrayToString(value)
                updateDeviceStatus("Serial number: $serialNumber")
                // An empty serial number ends setup with EmptyServiceError. No further reads or
                // notification setup take place.
                if (serialNumber.isNotEmpty()) {
                    preferenceActions.bleDeviceSn = serialNumber
                    gatt.readCharacteristic(birthKeyCharacteristic)
                } else {
                    sendBleEvent(BleEvent.ButtonEvent.EmptyServiceError)
                }
            }
            BLE_CHAR_BIRTH_KEY_UUID -> {
                val birthKeyId = byteArrayToString(value)
                updateDeviceStatus("Birth Key: $birthKeyId")
                preferenceActions.bleBirthKeyId = birthKeyId
                gatt.readCharacteristic(modelIdCharacteristic)
            }
            BLE_CHAR_MODEL_ID_UUID -> {
                val modelId = byteArrayToString(value)
                updateDeviceStatus("Model Id: $modelId")
                preferenceActions.bleModelId = modelId
                gatt.readCharacteristic(snSignP1Characteristic)
            }
            BLE_CHAR_SN_SIGN_P1_UUID -> {
                snSignP1 = value
                gatt.readCharacteristic(snSignP2Characteristic)
            }
            BLE_CHAR_SN_SIGN_P2_UUID -> {
                snSignP2 = value
                // The last read in the chain. It hands over to the notification chain, which
                // onDescriptorWrite continues.
                setupCharacteristicNotification(gatt, resultCharacteristic)
            }
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        // Every write is reported with its status. The characteristic-written collector and the
        // device-name observer both listen for these events.
        characteristic?.let { sendBleEvent(BleEvent.ButtonEvent.CharacteristicWritten(characteristic, status)) }
    }

    @Deprecated("Used natively in Android 12 and lower", ReplaceWith("onCharacteristicChanged(gatt, characteristic, characteristic.value)"))
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Older Android versions deliver the value on the characteristic, so this forwards it to
        // the value-based overload and both paths share one handler.
        onCharacteristicChanged(gatt, characteristic, characteristic.value)
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        when {
            characteristic.uuid == BLE_CHAR_BUTTON_UUID -> {
                // Only long press and its release produce events. Any other mapped response is
                // only acknowledged below.
                when(BLECommandManager.mapRawResponseToButtonResponse(value)) {
                    ButtonResponse.LONG_PRESS -> {
                        updateDeviceStatus("Button update: long press")
                        sendBleEvent(BleEvent.ButtonEvent.LongPress)
                    }
                    ButtonResponse.LONG_PRESS_RELEASE -> {
                        updateDeviceStatus("Button update: long press release")
                        sendBleEvent(BleEvent.ButtonEvent.LongPressRelease)
                    }
                    else -> {}
                }

                // The acknowledgement is written after every button notification, whatever
                // response it held.
                buttonCharacteristic?.let {
                    gatt.writeChar(it, byteArrayOf(ButtonResponse.RETURN_ACK.commandResult.toByte()))
                }
            }
            characteristic.uuid == BLE_CHAR_BATTERY_UUID -> {
                // For example, a value arriving 30 seconds after the last accepted one is dropped.
                // The flag is cleared on the main looper 60000 ms after acceptance.
                if (!waitForBattery) {
                    val batteryLevel = BluetoothDataUtils.byteArrayToHexString(value).toInt(16)
                    updateDeviceStatus("Battery update: $batteryLevel")
                    val previousBatteryLevel = preferenceActions.bleBatteryLevel
                    preferenceActions.bleBatteryLevel = batteryLevel
                    // UpdateDevice is sent only when the level differs from the stored one, while
                    // BatteryUpdate is sent for every accepted value.
                    if (batteryLevel != previousBatteryLevel) {
                        sendBleEvent(BleEvent.BleApiEvent.UpdateDevice(batteryLevel = batteryLevel))
                    }
                    sendBleEvent(BleEvent.ButtonEvent.BatteryUpdate(batteryLevel))
                    // We will wait a minute before getting another battery update
                    waitForBattery = true
                    Handler(Looper.getMainLooper()).postDelayed({ waitForBattery = false }, 60000)
                }
            }
            characteristic.uuid == BLE_CHAR_RND_SIGN_P1_UUID -> {
                rndSignP1 = value
                updateDeviceStatus("rnd sign p1: ${byteArrayToHexString(rndSignP1)}")
            }
            characteristic.uuid == BLE_CHAR_RND_SIGN_P2_UUID -> {
                rndSignP2 = value
                updateDeviceStatus("rnd sign p2: ${byteArrayToHexString(rndSignP2)}")

                // P1 comes first in the joined bytes. If P2 arrives without a fresh P1, the
                // previous P1 or an empty array is used.
                val rndSignature = rndSignP1 + rndSignP2
                updateDeviceStatus("Verify random sign: ${byteArrayToHexString(rndSignature)}")
                // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks, so the
                // newlines are stripped to send one line.
                val encodedRndSign = Base64.encodeToString(rndSignature, 0).replace("\n", "")
                sendBleEvent(BleEvent.BleApiEvent.VerifyRandomSignatureWithBackend(encodedRndSign))
            }
            characteristic.uuid == BLE_CHAR_RESULT_UUID -> {
                updateDeviceStatus("Result update: ${byteArrayToHexString(value)}")
                // The response is mapped on the callback thread, and the dispatch happens in a
                // coroutine because it suspends.
                val commandResponse = BLECommandManager.mapRawResponseToCommandResponse(value)
                runInCoroutine {
                    commandDispatcher.dispatchCommandResponse(commandResponse)
                }
            }
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        // Each finished descriptor write enables the next characteristic, which gives the order
        // result, button, battery, random-signature P1, P2. The status is not checked.
        when (descriptor?.characteristic?.uuid) {
            BLE_CHAR_RESULT_UUID -> {
                setupCharacteristicNotification(gatt, buttonCharacteristic)
            }
            BLE_CHAR_BUTTON_UUID -> {
                setupCharacteristicNotification(gatt, batteryCharacteristic)
            }
            BLE_CHAR_BATTERY_UUID -> {
                setupCharacteristicNotification(gatt, rndSignP1Characteristic)
            }
            BLE_CHAR_RND_SIGN_P1_UUID -> {
                setupCharacteristicNotification(gatt, rndSignP2Characteristic)
            }
            BLE_CHAR_RND_SIGN_P2_UUID -> {
                // The flag is read from the PreferencesRepo singleton rather than from
                // preferenceActions.
                val deviceClaimed = PreferencesRepo.getInstance().bleDeviceClaimed
                if (deviceClaimed) {
                    sendBleEvent(BleEvent.ButtonEvent.DeviceReady)
                } else {
                    // The serial-signature halves were read during the read chain and are joined
                    // P1 then P2, as with the random signature.
                    val claimSignature = snSignP1 + snSignP2
                    val encodedClaimSig = Base64.encodeToString(claimSignature, 0).replace("\n", "")
                    sendBleEvent(BleEvent.BleApiEvent.VerifyClaimWithBackend(encodedClaimSig))
                }
            }
        }
    }

    /**
     * Turns on local notification delivery and then writes the notification-enable value to the
     * characteristic's descriptor. Without that descriptor nothing is written, no
     * onDescriptorWrite follows, and the notification chain stops there.
     */
    private fun setupCharacteristicNotification(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        gatt?.setCharacteristicNotification(characteristic, true)
        val descriptor = characteristic?.getDescriptor(BLE_DESCRIPTOR_UUID)
        if (characteristic != null && descriptor != null && gatt != null) {
            gatt.writeDesc(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        }
    }

    private fun initializeExecutors(commandCharacteristic: BluetoothGattCharacteristic, gatt: BluetoothGatt) {
        // Built first because the observers and BleApiExecutor both need the command executor.
        bleCommandExecutor = BleCommandExecutor(commandCharacteristic, gatt, coroutineScope)
        observeCommandExecutions()
        bleApiExecutor = BleApiExecutor(
            coroutineScope,
            preferenceActions,
            bleButtonEventDispatcher,
            BleDeviceAPIRepo.getInstance(),
            bleCommandExecutor!!,
            createAlarmFromBleButtonUseCaseFactory
        )
    }

    private fun tearDownExecutors() {
        // Each executor is finished before its reference is dropped, so nothing is left running
        // without a way to stop it.
        bleCommandExecutor?.finish()
        bleCommandExecutor = null
        bleApiExecutor?.finish()
        bleApiExecutor = null
        commandExecutionsJob?.cancel()
        commandExecutionsJob = null
    }

    /**
     * Starts four collectors in coroutineScope. Only the factory-reset one is kept in
     * commandExecutionsJob, so the other three run until the scope itself ends.
     */
    private fun observeCommandExecutions() {
        observeFactoryResetEvents()
        observeCommandExecutionsResults()
        observeDeviceNameUpdateEvents()
        observeCharacteristicWritten()
    }

    private fun observeCharacteristicWritten() {
        runInCoroutine {
            bleButtonEventDispatcher.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent.CharacteristicWritten>()
                .collect(CharacteristicWrittenCollector(this@BleGattCallback))
        }
    }

    private fun observeCommandExecutionsResults() {
        // Returns without collecting if no command executor exists.
        bleCommandExecutor ?: return
        runInCoroutine {
            bleCommandExecutor!!.commandExecutions
                .collect(CommandExecutionResultCollector(this@BleGattCallback))
        }
    }

    private fun observeDeviceNameUpdateEvents() {
        // Returns without collecting if no command executor exists.
        bleCommandExecutor ?: return
        runInCoroutine {
            // combine emits again whenever either flow emits after both have emitted once, so a
            // later write to the command characteristic would hand on the last SetDeviceName
            // execution again. Each execution is a new pair, so the name is read once per rename.
            bleCommandExecutor!!.commandExecutions
                .filter { (command, _) -> command is Command.NameDeviceCommand }
                .combine(
                    bleConnectionActions.bleEvents
                        .filterIsInstance<BleEvent.ButtonEvent.CharacteristicWritten>()
                        .filter { it.characteristic.uuid == BLE_CHAR_COMMAND_UUID }
                ) { commandExecution, _ -> commandExecution }
                .distinctUntilChanged { old, new -> old === new }
                .collect {
                    // Read the name back from the device once the rename command went through
                    gatt?.readCharacteristic(deviceNameCharacteristic)
                }
        }
    }

    private fun observeFactoryResetEvents() {
        // combine needs one value from each flow. For example, a FactoryReset command followed by
        // a disconnect, or a disconnect followed by the command, triggers the collect once both
        // have arrived.
        commandExecutionsJob = runInCoroutine {
            // The DeviceFactoryReset event and teardown fire once a FactoryReset command has been
            // seen and the connection reports DISCONNECTED, in either order.
            BleCommandDispatcher.getInstance().bleCommands
                .filterIsInstance<Command.FactoryResetCommand>()
                .combine(
                    bleConnectionActions.stateChanges.filter { it == BLEDeviceState.DEVICE_DISCONNECTED }
                ) { command, state -> command to state }
                .collect {
                    // The event is emitted before finish, so listeners get it while the executors
                    // still exist.
                    FactoryResetEventCollector(this@BleGattCallback).emit(Unit)
                    // finish cancels commandExecutionsJob, which is the coroutine running this
                    // collect, so this collector ends at its next suspension.
                    finish()
                }
        }
    }

    /**
     * Clears the gatt reference and stops the executors. It does not close or disconnect the gatt
     * connection itself.
     */
    fun finish() {
        gatt = null
        tearDownExecutors()
    }
}
