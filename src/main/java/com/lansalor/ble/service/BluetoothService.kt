/*
 * Keeps a foreground Android service linked over GATT to one saved BLE button and turns link
 * changes into device-state events for the rest of the app. onStartCommand takes the device
 * address from the intent or from saved preferences, goes foreground and opens a GATT connection
 * with a fresh BleGattCallback. It also watches the Bluetooth adapter being switched off or on.
 * Events collected from BleButtonEventDispatcher drive the rest: connection changes run
 * onStateChangeToConnected or onStateChangeToDisconnected, and removal, reset, claim-failure and
 * OTA events close the link or wipe the device settings. Bound clients reach the public calls
 * through BluetoothBinder.
 */
package com.lansalor.ble.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.lansalor.ble.R
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.entities.Command
import com.lansalor.ble.domain.usecases.CreateAlarmFromBleButtonUseCase
import com.lansalor.ble.service.commands.BleCommandDispatcher
import com.lansalor.ble.service.commands.mapToRawCommand
import com.lansalor.ble.service.executors.BluetoothDataUtils
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.utils.CoroutineAware
import com.lansalor.domain.utils.ValidateCamTokenUseCaseFactory
import com.lansalor.logger.ArloLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that the platform needs in order to create the service; other values take effect only when the
 * class is built directly.
 */
class BluetoothService(
    val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter(),
) : LifecycleService(), CoroutineAware {
    companion object {
        const val CHANNEL_ID = "com.lansalor.safe.CHANNEL_ID"
        const val NOTIFICATION_ID = 111

        const val BLE_ADDRESS = "bleAddress"
        /**
         * Held in the companion, so it is one flag per process rather than per instance;
         * onStartCommand sets it only once a device address is found, and onDestroy clears it.
         */
        private var isRunning = false

        fun isRunning(): Boolean {
            return isRunning
        }

        fun setRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }

        /**
         * True only when no service is marked running, a device address is saved and no app loader
         * address is stored; for example, a saved address with a non-empty appLoaderAddress gives
         * false.
         */
        fun isReady(): Boolean {
            return !isRunning() &&
                    PreferencesRepo.instance.bleDeviceAddress.isNotEmpty() &&
                    PreferencesRepo.instance.appLoaderAddress.isEmpty()
        }
    }

    /**
     * Replaced on every linking attempt, and the previous callback is finished first, so only one
     * callback is live at a time.
     */
    private var gattCallback: BleGattCallback? = null
    private var deviceAddress: String = ""
    internal var bluetoothGatt: BluetoothGatt? = null
    /**
     * The service's own view of the link, used to detect real transitions so the notification is
     * refreshed only when the state actually flips.
     */
    private var isDeviceConnected = false
    /**
     * While true, a disconnect raises no disconnected alert; it is reset on every connect.
     */
    internal var inAppLoaderMode = false
    private var observeServiceEventsJob: Job? = null

    /**
     * Bound to the service lifecycle, so the event collector and the coroutines started by the
     * callback are cancelled when the service is destroyed.
     */
    override val coroutineScope: CoroutineScope
        get() = lifecycleScope

    private fun observeServiceEvents() {
        // each start of the service observes anew, so the earlier observer stops: one answer an event
        observeServiceEventsJob?.cancel()
        // Collects on the IO dispatcher; collectLatest cancels an unfinished handler when a newer
        // event arrives.
        observeServiceEventsJob = lifecycleScope.launch(Dispatchers.IO) {
            BleButtonEventDispatcher.instance.bleEvents.collectLatest { bleButtonEvent ->
                if (bleButtonEvent == BleEvent.ButtonEvent.EmptyServiceError
                    || bleButtonEvent == BleEvent.ButtonEvent.DeviceRemoved) {
                    // The GATT client is disconnected and closed before stopping so no link
                    // outlives the service.
                    bluetoothGatt?.disconnect()
                    bluetoothGatt?.close()
                    stopService()
                } else if (bleButtonEvent == BleEvent.ButtonEvent.DeviceFactoryReset) {
                    clearDeviceSettings()
                } else if (bleButtonEvent == BleEvent.ButtonEvent.EnterOTAMode) {
                    // An OTA request stops the service, which frees the device for the update.
                    stopService()
                } else if (bleButtonEvent is BleEvent.ButtonEvent.DeviceError) {
                    val error = bleButtonEvent.error
                    // Only claim or claim-verification failures wipe the stored device; other
                    // errors are left to other observers.
                    if (error is BleDeviceError.VerifyClaimFailed || error is BleDeviceError.ClaimFailed) {
                        clearDeviceSettings()
                    }
                } else if (bleButtonEvent == BleEvent.ButtonEvent.DeviceReady) {
                    // Re-posts the notification so its text reflects the current name and
                    // connection flag.
                    showForegroundNotification()
                } else if (bleButtonEvent is BleEvent.ButtonEvent.ConnectionStateChanged) {
                    if (bleButtonEvent.isConnected) {
                        updateDeviceStatus("Device connected. Discovering Services")
                        // Service discovery is requested before the connected state is published,
                        // which may be UPDATE_REQUIRED instead of DEVICE_CONNECTED.
                        bluetoothGatt?.discoverServices()
                        onStateChangeToConnected()
                    } else if (bleButtonEvent.isDisconnected) {
                        onStateChangeToDisconnected()
                    }
                } else if (bleButtonEvent == BleEvent.ButtonEvent.EnterOTAMode) {
                    inAppLoaderMode = true
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ArloLog.d("ArloBluetooth", "BluetoothService onCreate")
        // Set up notification channel
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.ble_notification_name), // Channel name
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // The channel must exist before onStartCommand calls startForeground with CHANNEL_ID;
        // creating a channel that already exists does not create a second one.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        ArloLog.d("ArloBluetooth", "BluetoothService onStartCommand $intent")
        // Runs on every start command; observeServiceEvents cancels the previous collector, so
        // events are not handled twice.
        observeServiceEvents()
        // An address in the intent wins over the saved one; a null intent, as after a sticky
        // restart, falls back to the preference.
        val bleAddress = intent?.getStringExtra(BLE_ADDRESS) ?: PreferencesRepo.instance.bleDeviceAddress
        if (bleAddress.isBlank()) {
            ArloLog.d("ArloBluetooth", "BluetoothService onStartCommand no device address, returning")
            // With no address, only ADD_DEVICE is published: the service is neither marked running
            // nor put in the foreground, and START_NOT_STICKY keeps the system from restarting it.
            updateDeviceState(BLEDeviceState.ADD_DEVICE)
            return START_NOT_STICKY
        } else {
            setRunning(true)
            deviceAddress = bleAddress
            // Goes foreground before linking so the service stays alive while the connection is
            // attempted.
            startForeground(NOTIFICATION_ID, getForegroundNotification())
            executeBluetoothLinking()
            // A receiver from an earlier start is removed first; otherwise each start would add
            // one more and a single adapter change would trigger several relinks.
            bluetoothAdapterStateChangeListener?.let {
                unregisterReceiver(it)
                ArloLog.d("ArloBluetooth", "unregistered existing receiver")
                exceptionReporter.logMessage("BluetoothService unregistered existing receiver")
            }
            val bluetoothAdapterStateChangeListener = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                        when (state) {
                            // Adapter off is treated as a disconnect; adapter on relinks to the
                            // stored deviceAddress.
                            BluetoothAdapter.STATE_OFF -> {
                                onStateChangeToDisconnected()
                            }
                            BluetoothAdapter.STATE_ON -> {
                                executeBluetoothLinking()
                            }
                        }
                    }
                }
            }
            this.bluetoothAdapterStateChangeListener = bluetoothAdapterStateChangeListener
            // Register for broadcasts on BluetoothAdapter state change
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(bluetoothAdapterStateChangeListener, filter)
            ArloLog.d("ArloBluetooth", "Registered receiver for BluetoothAdapter.ACTION_STATE_CHANGED")
            exceptionReporter.logMessage("BluetoothService Registered receiver for BluetoothAdapter.ACTION_STATE_CHANGED")
            // START_STICKY lets the system restart the service with a null intent, which the
            // address fallback above handles.
            return START_STICKY
        }
    }

    private var bluetoothAdapterStateChangeListener: BroadcastReceiver? = null

    /**
     * Relinks only when the service is running and the last published state is
     * DEVICE_DISCONNECTED; in any other state the call does nothing beyond logging.
     */
    fun refreshConnection() {
        val lastState = BleStateRepo.instance.lastState
        val serviceIsRunning = isRunning()
        ArloLog.d(
            "ArloBluetooth",
            "Refresh connection called. Last ble state = $lastState. Service running = $serviceIsRunning",
        )
        if (isRunning() && BleStateRepo.instance.lastState == BLEDeviceState.DEVICE_DISCONNECTED) {
            executeBluetoothLinking()
        }
    }

    internal fun showForegroundNotification() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(NOTIFICATION_ID, getForegroundNotification())
    }

    /**
     * The text comes from one of three strings: the connecting text when no device name is saved,
     * otherwise the running or disconnected text, chosen by isDeviceConnected and formatted with
     * the name; tapping opens the onboarding activity through an immutable PendingIntent.
     */
    private fun getForegroundNotification(): Notification {
        val notificationIntent = Intent().setClassName(
            applicationContext.packageName,
            "com.lansalor.safe.onboarding.OnboardingActivity"
        )
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )
        var notificationText: String
        if (PreferencesRepo.instance.bleDeviceName.isNotEmpty()) {
            if (isDeviceConnected) {
                notificationText = String.format(getString(R.string.notification_ble_service_running), PreferencesRepo.instance.bleDeviceName)
            } else {
                notificationText = String.format(getString(R.string.notification_ble_service_running_disconnected), PreferencesRepo.instance.bleDeviceName)
            }
        } else {
            notificationText = getString(R.string.notification_ble_service_connecting)
        }
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(com.lansalor.safe.resources.R.string.notification_title))
            .setContentText(notificationText)
            .setSmallIcon(com.lansalor.safe.resources.R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .build()
        return notification
    }

    /**
     * Each attempt tears down the previous client and callback before connecting, so one service
     * holds at most one GATT client. connectGatt is called with autoConnect set to true, which
     * leaves the platform to connect once the device is reachable. If no device is found for the
     * address, bluetoothGatt becomes null.
     */
    private fun executeBluetoothLinking() {
        updateDeviceStatus("Connecting to device: ${deviceAddress}")
        if (hasConnectPermission()) {
            bluetoothGatt?.disconnect()
            bluetoothGatt?.close()
            val device = BLEDeviceManager(this).getBluetoothDevice(deviceAddress)
            gattCallback?.finish()
            gattCallback = createBluetoothGattCallback()
            bluetoothGatt = device?.connectGatt(
                this.applicationContext,
                true,
                gattCallback,
            )
        } else {
            updateDeviceStatus("No permission, not connecting")
            // Without the connect permission no attempt is made, and the device is reported as
            // disconnected instead.
            onStateChangeToDisconnected()
        }
    }

    /**
     * The callback gets shared singletons for events, state, commands and preferences; the alarm
     * use case is passed as a factory lambda, so a new one with fresh dependencies is built each
     * time the callback invokes it.
     */
    private fun createBluetoothGattCallback(): BleGattCallback {
        return BleGattCallback(
            deviceAddress = deviceAddress,
            bleButtonEventDispatcher = BleButtonEventDispatcher.instance,
            bleConnectionActions = BleStateRepo.instance,
            commandDispatcher = BleCommandDispatcher.instance,
            preferenceActions = PreferencesRepo.instance,
            createAlarmFromBleButtonUseCaseFactory = {
                CreateAlarmFromBleButtonUseCase(
                    getCurrentLocationUseCase = GetCurrentLocationUseCase(
                        alarmActions = AlarmRepo.instance
                    ),
                    geocodeProvider = GeocodeProviderImpl(),
                    validateCamTokenUseCase = ValidateCamTokenUseCaseFactory.create(PreferencesRepo.instance),
                    CreateAlarmUseCase(
                        alarmActions = AlarmRepo.instance,
                        writeWidgetDataUseCase = WriteWidgetDataUseCase(
                            widgetDataActions = WidgetDataRepository(applicationContext)
                        )
                    ),
                    bleEventActions = BleButtonEventDispatcher.instance
                )
            },
            coroutineScope = lifecycleScope
        )
    }

    /**
     * Publishes UPDATE_REQUIRED instead of DEVICE_CONNECTED while an app loader address is stored.
     * The notification is re-posted only on a transition from disconnected and only when a device
     * name is known. Any disconnected alert is cancelled and app loader mode is cleared.
     */
    internal fun onStateChangeToConnected() {
        val wasDeviceConnected = isDeviceConnected
        val isNewConnection = !wasDeviceConnected
        isDeviceConnected = true
        if (PreferencesRepo.instance.appLoaderAddress.isNotEmpty()) {
            updateDeviceState(BLEDeviceState.UPDATE_REQUIRED)
        } else {
            updateDeviceState(BLEDeviceState.DEVICE_CONNECTED)
        }
        if (isNewConnection && PreferencesRepo.instance.bleDeviceName.isNotEmpty()) {
            showForegroundNotification()
        }
        cancelDisconnectedNotification()
        inAppLoaderMode = false
    }

    internal fun onStateChangeToDisconnected() {
        // Read before this method publishes DEVICE_DISCONNECTED, so it holds the previous state;
        // only a drop from DEVICE_CONNECTED counts as a new disconnection.
        val lastServiceState = BleStateRepo.instance.lastState
        val isNewDisconnection = lastServiceState == BLEDeviceState.DEVICE_CONNECTED

        val wasDeviceConnected = isDeviceConnected
        isDeviceConnected = false
        updateDeviceState(BLEDeviceState.DEVICE_DISCONNECTED)
        if (wasDeviceConnected && PreferencesRepo.instance.bleDeviceName.isNotEmpty()) {
            showForegroundNotification()
        }
        // A mutedUntil of zero means no mute. With mutedUntil set to now plus 60000 ms, the alert
        // is suppressed and the value kept; after that time passes, the next new disconnection
        // sends the alert and resets mutedUntil to zero.
        val muted = PreferencesRepo.instance.mutedUntil != 0L &&
                System.currentTimeMillis() <= PreferencesRepo.instance.mutedUntil
        if (isNewDisconnection && !inAppLoaderMode && !muted) {
            sendDisconnectedNotification()
            PreferencesRepo.instance.mutedUntil = 0L
        }
    }

    private fun sendDisconnectedNotification() {
        // The alert is skipped once the device address has been cleared, for instance after
        // clearDeviceSettings.
        if (PreferencesRepo.instance.bleDeviceAddress.isNotEmpty()) {
            sendBleEvent(BleEvent.BleNotificationEvent.SendDisconnectedNotification)
        }
    }

    private fun cancelDisconnectedNotification() {
        sendBleEvent(BleEvent.BleNotificationEvent.CancelDisconnectedNotification)
    }

    /**
     * The write goes out only when the shared state says connected and the connect permission is
     * held; otherwise a DeviceError event is sent and nothing is written. The raw command is
     * logged in hex before sending.
     */
    fun setName(name: String) {
        if (BleStateRepo.instance.lastState != BLEDeviceState.DEVICE_CONNECTED) {
            notifyError(BleDeviceError.OperationFailedDeviceDisconnected)
            return
        }
        if (!hasConnectPermission()) {
            notifyError(BleDeviceError.NoConnectPermission)
            return
        }
        val command = Command.NameDeviceCommand(name)
        updateDeviceStatus("Writing device name: ${BluetoothDataUtils.byteArrayToHexString(command.mapToRawCommand())}")
        sendBleCommand(command)
    }

    /**
     * Uses the same guards as setName; if either fails, the OTA boot command is not sent.
     */
    fun enterAppLoadMode() {
        updateDeviceStatus("Entering app loader mode device state = ${BleStateRepo.instance.lastState}")
        if (BleStateRepo.instance.lastState != BLEDeviceState.DEVICE_CONNECTED) {
            updateDeviceStatus("Device not connected. Unable to enter app loader mode")
            notifyError(BleDeviceError.OperationFailedDeviceDisconnected)
            return
        }
        if (!hasConnectPermission()) {
            notifyError(BleDeviceError.NoConnectPermission)
            return
        }
        updateDeviceStatus("Entering ota boot mode: ${BluetoothDataUtils.byteArrayToHexString(Command.EnterOTABootModeCommand.mapToRawCommand())}")
        sendBleCommand(Command.EnterOTABootModeCommand)
    }

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API S), so older versions
     * count as granted.
     */
    private fun hasConnectPermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                applicationContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the live service instance, so clients bound in the same process call its methods
     * directly.
     */
    inner class BluetoothBinder : Binder() {
        fun getService(): BluetoothService {
            return this@BluetoothService
        }
    }

    private val binder = BluetoothBinder()

    fun removeDevice() {
        sendBleEvent(BleEvent.BleApiEvent.RemoveDevice)
    }

    private fun updateDeviceState(bleDeviceState: BLEDeviceState) {
        sendBleEvent(BleEvent.ButtonEvent.BleDeviceStateChanged(bleDeviceState))
    }

    /**
     * Without permission nothing is cleared and only an error event goes out. Otherwise the device
     * is removed through BLEDeviceManager, the BLE preferences are reset, and ADD_DEVICE and
     * DeviceRemoved are published.
     */
    fun clearDeviceSettings() {
        if (!hasConnectPermission()) {
            notifyError(BleDeviceError.NoConnectPermission)
        } else {
            updateDeviceStatus("Clearing device settings")
            BLEDeviceManager(applicationContext).removeDevice(deviceAddress)
            PreferencesRepo.instance.resetBlePreferences()
            updateDeviceState(BLEDeviceState.ADD_DEVICE)
            sendBleEvent(BleEvent.ButtonEvent.DeviceRemoved)
        }
    }

    fun stopService() {
        // STOP_FOREGROUND_REMOVE also takes the notification down before the service stops itself.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    /**
     * Cancels the collector first so no late event acts on a dying service. The GATT client is
     * closed only when the permission is held, because GATT calls require it from Android 12.
     * Clearing the running flag lets isReady report true again. The callback is finished and the
     * adapter receiver unregistered so neither outlives the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateDeviceStatus("Bluetooth service killed")
        observeServiceEventsJob?.cancel()
        if (hasConnectPermission()) {
            bluetoothGatt?.disconnect()
            bluetoothGatt?.close()
        }
        setRunning(false)
        gattCallback?.finish()
        gattCallback = null
        bluetoothAdapterStateChangeListener?.let {
            unregisterReceiver(it)
            bluetoothAdapterStateChangeListener = null
            ArloLog.d("ArloBluetooth", "Unregistered receiver for BluetoothAdapter.ACTION_STATE_CHANGED")
            exceptionReporter.logMessage("BluetoothService Unregistered receiver for BluetoothAdapter.ACTION_STATE_CHANGED")
        }
    }

    /**
     * Every error from this service's guards goes out as a DeviceError event.
     */
    private fun notifyError(error: BleDeviceError) {
        sendBleEvent(BleEvent.ButtonEvent.DeviceError(error))
    }


}
