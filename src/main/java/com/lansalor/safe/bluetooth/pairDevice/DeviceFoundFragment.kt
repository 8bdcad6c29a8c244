/*
 * Plays a bundled video while it launches the system companion-device chooser from the
 * IntentSender in its arguments, then routes on the user's pick. The result arrives in
 * activityResultLauncher. It either stops the video and navigates to the connecting screen with
 * the picked BluetoothDevice, shows an error dialog that returns to the press-button screen, or
 * navigates to the device-not-found screen. The player is built in onViewCreated, runs only
 * between onResume and onPause, restarts from zero when it ends and is released with the view.
 * Back presses are swallowed while the view exists.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.bluetooth.BluetoothDevice
import android.companion.CompanionDeviceManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelUuid
import android.bluetooth.le.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.ble.service.BLEConstants
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

class DeviceFoundFragment : BaseFragment<BaseViewModel>(), Player.Listener {

    private val args: DeviceFoundFragmentArgs by navArgs()
    /**
     * Hides the bottom navigation bar on this screen. lazy builds the config once, on first
     * access.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
                .showBottomNavBar(false)
                .build()
    }

    /**
     * Nullable because the player exists only from onViewCreated until it is released in
     * onDestroyView, and every use goes through ?.
     */
    private var player: ExoPlayer? = null

    /**
     * Kept in the fragment instance rather than in saved state, so it outlives view recreation and
     * lets onViewCreated tell a first launch from a return to this screen.
     */
    private var chooserLaunched = false

    /**
     * The callback is enabled from the start and does nothing, so back presses are consumed.
     * Binding it to viewLifecycleOwner removes it when the view is destroyed.
     */
    private fun disableOnBackPress() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disable the back button here
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val playerView = view.findViewById<StyledPlayerView>(R.id.device_found_player_view)
        // also attaches the new player to the view before it is stored, so the view and the field
        // share one instance.
        player = ExoPlayer.Builder(view.context).build().also {
            playerView.player = it
        }
        // Registers this fragment, so onPlaybackStateChanged receives this player's state changes.
        player?.addListener(this)
        disableOnBackPress()
        // Only queues and prepares the media. Playback starts in onResume.
        initializePlayer()

        ArloLog.d(TAG, "Launching bluetooth device chooser")
        val intentSenderRequest =
            IntentSenderRequest.Builder(args.devicePicker).build()
        // The chooser is launched only the first time the view is created, not when the view is
        // recreated. Back on this screen after its result, the sender is spent, so the user goes
        // back to the button press step, as after a pairing error.
        if (savedInstanceState == null && !chooserLaunched) {
            // The flag is set before launching, so a later onViewCreated on the same instance
            // takes the pop branch. When savedInstanceState is non-null, neither branch runs.
            chooserLaunched = true
            activityResultLauncher.launch(intentSenderRequest)
        } else if (savedInstanceState == null) {
            navController.popBackStack(R.id.pressButtonFragment, false)
        }
    }

    private fun initializePlayer() {
        // Create a media item from a URI or file in the assets directory
        val mediaItem = MediaItem.fromUri(Uri.parse("asset:///05_Arlo_Safe_Spinning.mp4"))
        player?.addMediaItem(mediaItem)

        // Prepare the player
        player?.prepare()
        // With playWhenReady false, prepare loads the media without starting it. onResume calls
        // play later.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // play sets playWhenReady, so the video runs only while the fragment is resumed. onPause
        // pauses it again.
        player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Seeking to the start of an ended item while playWhenReady is true plays it again, so the
        // video loops for as long as the screen is resumed.
        if (playbackState == Player.STATE_ENDED) {
            player?.seekTo(0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The field is not cleared. A later view of the same instance builds and assigns a fresh
        // player in onViewCreated.
        player?.release()
    }

    override fun createViewModel() {
        // Scoped to the activity, so this fragment shares one BaseViewModel instance with the
        // activity's other fragments.
        viewModel = ViewModelProvider(requireActivity())[BaseViewModel::class.java]
    }

    /**
     * Set only when the picked device advertises the expected service. It is read only for the
     * navigation below.
     */
    private var device : BluetoothDevice? = null
    /**
     * Registered during field initialization, before the fragment is created, which result
     * launchers require.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        var intent: Intent? = result.data
        val deviceToPair: ScanResult? = intent?.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)
        // This is null when the result has no data (for example on cancel), when the ScanResult
        // extra is missing or when its scan record gives no UUID list. All of these cases lead to
        // the not-found screen.
        val serviceUuids = deviceToPair?.scanRecord?.serviceUuids

        if (serviceUuids != null) {
            // Only a device advertising the device info service can be paired
            if (serviceUuids.contains(ParcelUuid(BLEConstants.BLE_SERVICE_DEVICE_INFO_UUID))) {
                device = deviceToPair?.device
                player?.stop()
                player?.clearMediaItems()
                // Navigates only if the ScanResult held a device. The action passes that device as
                // the connecting screen's argument.
                device?.let { device ->
                    navigate(DeviceFoundFragmentDirections.actionDeviceFoundFragmentToConnectingToDeviceFragment(device))
                }
            } else {
                //Updates UI to show the user we are having trouble pairing their device
                Dialog.showGenericPopup(requireContext(), getString(R.string.bluetooth_pair_error_title), getString(R.string.bluetooth_pair_error_message),
                        getString(R.string.dialog_okay), null, {_,_ ->
                    navController.popBackStack(R.id.pressButtonFragment, false)
                })
            }
        } else {
            //Updates UI to show the user we are having trouble finding their device
            navigate(DeviceFoundFragmentDirections.actionDeviceFoundFragmentToDeviceNotFoundFragment())
        }
    }
}
