/*
 * Runs the firmware update screen. It loops a spinner video, blocks back navigation, and reacts to
 * LiveData from a FirmwareUpdateViewModel shared across the activity. onViewCreated starts a
 * firmware download. When fileLocation arrives, the code calls enterAppLoadMode, scans for an app
 * loader device through a chooser, or starts OTAService. A chooser result stores the picked
 * address and also starts OTAService. OTAService is bound in onStart and unbound in onStop, and
 * otaServiceBound guards the use of otaService. updateCompleted clears the stored app loader
 * address and starts BluetoothService, while deviceReady navigates onward; errors and Bluetooth
 * turning off show dialogs that pop the back stack.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.lansalor.ble.service.BLEDeviceManager
import com.lansalor.ble.service.BluetoothService
import com.lansalor.ble.service.OTAService
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * The fragment is its own Player.Listener, which is how onPlaybackStateChanged below can restart
 * the video when it ends.
 */
class DeviceUpdatingFragment : BaseFragment<FirmwareUpdateViewModel>(),
    Player.Listener,
    BluetoothConnectionAware by BluetoothConnectionAwareImpl() {

    /**
     * Set to null in onDestroyView so the fragment keeps no reference to a destroyed view.
     */
    private var updateStatusText: TextView? = null
    /**
     * Built in onViewCreated and released in onDestroyView; the safe calls skip the work while no
     * player has been built.
     */
    private var player: ExoPlayer? = null
    private val args by navArgs<DeviceUpdatingFragmentArgs>()
    /**
     * Set on a disconnect report, so the next connected report relinks through OTAService exactly
     * once; it is then cleared, so later connected reports do nothing.
     */
    private var wasDisconnected = false
    /**
     * Assigned only when the binding connects; reading it earlier throws, which is why its use
     * checks otaServiceBound first.
     */
    private lateinit var otaService: OTAService
    /**
     * True from onServiceConnected until onStop, updateCompleted or onServiceDisconnected clears
     * it.
     */
    private var otaServiceBound = false
    
    /**
     * Registered at the end of onViewCreated and unregistered in onDestroyView; only the
     * transition to off is acted on, so turning on and the intermediate states are ignored.
     */
    private val bluetoothAdapterStateChangeListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra yields ERROR, which never equals STATE_OFF, so no dialog is
                // shown.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_OFF) {
                    ArloLog.d("DeviceBluetooth", "Bluetooth turned off")
                    showBleDisabledDialog()
                }
            }
        }
    }

    /** Callbacks for service binding, passed to bindService()  */
    private val otaConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast expects the binder that OTAService hands out; any other IBinder would throw
            // ClassCastException here.
            val binder = service as OTAService.OTABinder
            otaService = binder.getService()
            otaServiceBound = true
        }

        // Called when the service's process goes away; clearing the flag stops a relink from being
        // sent to a dead service.
        override fun onServiceDisconnected(className: ComponentName) {
            otaServiceBound = false
        }
    }
    
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_updating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val playerView: StyledPlayerView = view.findViewById(R.id.device_updating_player_view)
        updateStatusText = view.findViewById(R.id.device_updating_status)

        // The local is used to wire the view, and also copies the player into the field for the
        // lifecycle callbacks.
        val player = ExoPlayer
            .Builder(view.context)
            .build()
            .also { this.player = it }


        playerView.player = player
        player.addListener(this)

        // Tied to viewLifecycleOwner, so the blocker goes away with the view.
        disableOnBackPress()

        // The video is only queued here; onResume starts the actual playback.
        initializePlayer()

        // Paired with unsubscribeFromEvents in onDestroyView.
        viewModel.subscribeToEvents()

        viewModel.enterOTAMode.observe(viewLifecycleOwner) {
            ArloLog.d("DeviceBluetooth", "Entering boot mode command received")
            discoverAppLoaderDevice()
        }

        // Playback is stopped and cleared before leaving, so the next screen does not inherit a
        // running player.
        viewModel.deviceReady.observe(viewLifecycleOwner) {
            this.player?.stop()
            this.player?.clearMediaItems()
            navigate(
                DeviceUpdatingFragmentDirections.actionDeviceUpdatingFragmentToUpToDateFragment(
                    args.fromPairingScreen
                )
            )
        }

        // A when used as an expression must be exhaustive, so a new FirmwareUpdateError value will
        // not compile until it gets a message here.
        viewModel.deviceError.observe(viewLifecycleOwner) { error ->
            showUpdateFailedDialog(
                when (error) {
                    FirmwareUpdateError.DeviceDisconnected ->
                        getString(R.string.error_device_update_device_disconnected)

                    FirmwareUpdateError.DownloadFailed ->
                        getString(R.string.dialog_update_interrupted_description)

                    FirmwareUpdateError.NoPermission ->
                        getString(R.string.error_device_update_no_permission)
                }
            )
        }

        // Example: the sequence connected, disconnected, connecting, connected calls
        // executeBluetoothLinking once, on the last report, and only if the service is bound at
        // that moment.
        viewModel.connectionState.observe(viewLifecycleOwner) { status ->
            when (status) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    wasDisconnected = true
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    if (wasDisconnected) {
                        wasDisconnected = false
                        if (otaServiceBound)
                            otaService.executeBluetoothLinking()
                    }
                }
                else -> {
                    // no need to handle connecting and disconnecting for now
                }
            }
        }

        // The association is cleared using the stored address before that address is reset.
        // Resetting it to empty makes the next fileLocation take the enterAppLoadMode branch
        // rather than reuse the old device.
        viewModel.updateCompleted.observe(viewLifecycleOwner) {
            ArloLog.d("DeviceBluetooth", "exited ota mode")
            
            if (otaServiceBound) {
                requireContext().unbindService(otaConnection)
                otaServiceBound = false
            }
            
            val deviceManager = BLEDeviceManager(requireContext())
            deviceManager.clearAssociation(PreferencesRepo.getInstance().appLoaderAddress)

            PreferencesRepo.getInstance().appLoaderAddress = ""

            ArloLog.d("DeviceBluetooth", "Reconnecting with paired device")
            val intent = Intent(requireContext(), BluetoothService::class.java)
            requireContext().startService(intent)
        }

        viewModel.updateProgress.observe(viewLifecycleOwner) {
            // Example: 100 shows the done string, while 42 passes "42%" into the progress format
            // string.
            updateStatusText?.text =
                if (it != null && it == 100) {
                    getString(R.string.bluetooth_firmware_updating_progress_done)
                } else {
                    String.format(
                        getString(R.string.bluetooth_firmware_updating_progress),
                        it.toString() + "%"
                    )
                }
        }

        // An empty location is ignored. A stored empty address means no app loader device is known
        // yet. A device known by address but reported with type 0 triggers a scan. A null lookup
        // result or any other type starts OTAService straight away.
        viewModel.fileLocation.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                PreferencesRepo.getInstance().firmwareFileLocation = it
                if (PreferencesRepo.getInstance().appLoaderAddress.isEmpty()) {
                    ArloLog.d("DeviceBluetooth", "Device found. Entering app loader mode")
                    enterAppLoadMode()
                } else {
                    // check if we can find a device
                    val deviceManager = BLEDeviceManager(requireContext())
                    val device =
                        deviceManager.getBluetoothDevice(PreferencesRepo.getInstance().appLoaderAddress)
                    if (device != null && device.type == 0) {
                        ArloLog.d("DeviceBluetooth", "Device not found. Scanning for app loader device.")
                        discoverAppLoaderDevice()
                    } else {
                        ArloLog.d("DeviceBluetooth", "Apploader device found. Starting ota service.")
                        val intent = Intent(requireContext(), OTAService::class.java)
                        requireContext().startService(intent)
                    }
                }
            }
        }

        // The download result arrives through fileLocation above, which drives the rest of the
        // flow.
        viewModel.isDebugDevice()
        viewModel.downloadFirmwareFile(args.updateFilePath, args.md5Sum)
        
        // Registered only after all observers, and unregistered in onDestroyView.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireContext().registerReceiver(bluetoothAdapterStateChangeListener, filter)
        viewModel.logMessage("DeviceUpdatingFragment registered bluetooth state receiver")

    }

    /**
     * The empty handler consumes every back press while it is enabled, and it is enabled from
     * creation.
     */
    private fun disableOnBackPress() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // back navigation is blocked while the update runs
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * fragment starts. A result with no data or no ScanResult extra is dropped, whatever the
     * result code.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult())
        { result ->
            // Handle the Intent

            result.data?.getParcelableExtra<ScanResult>("android.companion.extra.DEVICE")?.let {
                val device = it.device
                // Storing the address makes a later fileLocation skip the scan and go to the
                // lookup branch.
                PreferencesRepo.getInstance().appLoaderAddress = device.address
                ArloLog.d("DeviceBluetooth", "Device connected in app loader mode")

                val intent = Intent(requireContext(), OTAService::class.java)
                requireContext().startService(intent)
            }

        }

    /**
     * The first callback receives the chooser's IntentSender and feeds it to
     * activityResultLauncher; the second runs when discovery fails.
     */
    private fun discoverAppLoaderDevice() {
        val deviceManager = BLEDeviceManager(requireContext())
        deviceManager.discoverDevices(true, { intentSender ->
            // A null intent sender means no chooser can be shown, so discovery then ends silently.
            intentSender?.let {
                ArloLog.d("DeviceBluetooth", "Launching bluetooth device chooser")
                val pairingRequest: IntentSenderRequest = IntentSenderRequest.Builder(it).build()
                activityResultLauncher.launch(pairingRequest)
            }
        }, {
            ArloLog.d("DeviceBluetooth", "App loader device discovery failed")
            // The 20 second timeout can fire after this screen has gone; nothing is shown then.
            if (view == null) return@discoverDevices
            showUpdateFailedDialog(getString(R.string.dialog_update_interrupted_description))
        })
    }

    /**
     * Both error paths use this dialog. OK pops back to the pairing flow's battery screen or to
     * the previous screen.
     */
    private fun showUpdateFailedDialog(message: String) {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.error_title_ble_update_failed),
            message = message,
            positiveButtonText = getString(R.string.dialog_okay),
            positiveClickListener = { _, _ ->
                if (args.fromPairingScreen) {
                    // The inclusive flag also removes insertBatteryFragment itself from the stack.
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                } else {
                    navController.popBackStack()
                }
            }
        )
    }

    private fun initializePlayer() {
        val mediaUri = Uri.parse("asset:///05_Arlo_Safe_Spinning.mp4")
        val mediaItem: MediaItem = MediaItem.fromUri(mediaUri)

        player?.addMediaItem(mediaItem)
        player?.prepare()
        // With playWhenReady false, the prepared video waits for onResume.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    /**
     * Seeking to 0 on STATE_ENDED loops the video; playWhenReady is still true after play(), so
     * playback carries on from the start.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_ENDED -> {
                player?.seekTo(0)
            }
        }
    }

    /**
     * The dismiss listener leaves the screen too, so closing the dialog without OK still exits the
     * update.
     */
    private fun showBleDisabledDialog() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.bluetooth_firmware_update_bluetooth_off_title),
            message = getString(R.string.bluetooth_firmware_update_bluetooth_off_description),
            positiveButtonText = getString(R.string.dialog_okay),
            positiveClickListener = { _, _ -> 
                if (args.fromPairingScreen) {
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                } else {
                    navController.popBackStack()
                }
            },
            dismissListener = { _ -> 
                if (args.fromPairingScreen) {
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                } else {
                    navController.popBackStack()
                }
            }
        )
    }

    /**
     * Confirm restarts the download with the same path and checksum; cancel only closes the
     * dialog.
     */
    private fun showBatteryLowDialog() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.dialog_replace_battery_title),
            message = getString(R.string.dialog_replace_battery_description),
            positiveButtonText = getString(R.string.dialog_replace_battery_confirm),
            negativeButtonText = getString(R.string.dialog_cancel),
            positiveClickListener = { _, _ -> 
                viewModel.downloadFirmwareFile(args.updateFilePath, args.md5Sum)
            },
            negativeClickListener = { _, _ -> 
                // Do nothing
            }
        )
    }
    
    /**
     * Same retry behaviour as showBatteryLowDialog, with interruption texts.
     */
    private fun showUpdateInterruptedDialog() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.dialog_update_interrupted_title),
            message = getString(R.string.dialog_update_interrupted_description),
            positiveButtonText = getString(R.string.dialog_update_interrupted_confirm),
            negativeButtonText = getString(R.string.dialog_cancel),
            positiveClickListener = { _, _ -> 
                viewModel.downloadFirmwareFile(args.updateFilePath, args.md5Sum)
            },
            negativeClickListener = { _, _ -> 
                // Do nothing
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Runs before the service bind on each start.
        onFragmentStart(requireContext())

        val intent = Intent(requireContext(), OTAService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. otaServiceBound turns true
        // only later, in the connection callback.
        requireContext().bindService(intent, otaConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        onFragmentStop()
        // The check matters because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (otaServiceBound) {
            requireContext().unbindService(otaConnection)
            otaServiceBound = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        updateStatusText = null
        
        // The field still points to the released player; a new one is built in the next
        // onViewCreated.
        player?.release()

        viewModel.unsubscribeFromEvents()

        // Stops the OTAService instance that was started by startService, once this screen's view
        // is gone.
        requireContext().stopService(Intent(requireContext(), OTAService::class.java))
        
        // Matches the registration in onViewCreated; registering and unregistering stay tied to
        // the view's lifetime.
        requireContext().unregisterReceiver(bluetoothAdapterStateChangeListener)
        viewModel.logMessage("DeviceUpdatingFragment unregistered bluetooth state receiver")
    
    }

    override fun createViewModel() {
        // Scoped to the activity, so update state outlives this fragment and is shared with other
        // fragments of the same activity.
        viewModel = ViewModelProvider(requireActivity())[FirmwareUpdateViewModel::class.java]
    }
}
