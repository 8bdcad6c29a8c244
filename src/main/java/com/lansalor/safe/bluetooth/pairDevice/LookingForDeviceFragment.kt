/*
 * Shows a looping video while Bluetooth discovery runs, then moves on once a result is in and the
 * current loop has ended. onViewCreated builds the ExoPlayer, starts the clip, blocks the back
 * button and starts discovery through BLEDeviceManager. A discovery result only stores the
 * returned IntentSender and sets a flag, while a failure navigates to the not-found screen at
 * once. onPlaybackStateChanged reads that shared state each time the clip ends: it either rewinds
 * to keep looping, or stops the player and passes the IntentSender to the device-found screen.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider

import com.lansalor.ble.service.BLEDeviceManager
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Registers itself as the player's listener, so the end of each play-through drives the navigation
 * decision.
 */
class LookingForDeviceFragment : BaseFragment<BaseViewModel>(), Player.Listener {

    /**
     * Built once on first access and hides the bottom navigation bar for this step.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    // Private members
    private var player: ExoPlayer? = null

    /**
     * Stored by the discovery callback and read only when a clip ends, so moving to the found
     * screen waits for the current loop to finish.
     */
    private var devicePickerIntent: IntentSender? = null
    /**
     * Checked on STATE_ENDED to choose between rewinding and leaving; a discovery failure never
     * sets it, because that path navigates directly.
     */
    private var continueToDeviceFound: Boolean = false // helps with clean animation transition


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_looking_for_device, container, false)
    }

    override fun createViewModel() {
        // Scoped to the activity, so the same PairDeviceViewModel instance goes to any fragment of
        // this activity that asks for that class.
        viewModel = ViewModelProvider(requireActivity()).get(PairDeviceViewModel::class.java)
    }

    /**
     * The callback is tied to viewLifecycleOwner, so it is removed with the view; while it is
     * attached it consumes every back press.
     */
    private fun disableOnBackPress() =
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(
                true
            ) {
                override fun handleOnBackPressed() {
                    // Back presses are ignored on this screen
                }
            }
        )


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // close button
        val exitPairingProcess = view.findViewById<ImageView>(R.id.looking_for_device_close)
        // Exiting needs confirmation. popBackStack with inclusive true removes
        // insertBatteryFragment as well as everything above it.
        exitPairingProcess.setOnClickListener {
            Dialog.showGenericPopup(
                context = requireContext(),
                title = requireContext().getString(R.string.bluetooth_exit_pairing),
                positiveButtonText = requireContext().getString(R.string.dialog_exit),
                negativeButtonText = requireContext().getString(R.string.dialog_cancel),
                positiveClickListener = { _, _ ->
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                }
            )
        }

        // video player
        val playerView = view.findViewById<StyledPlayerView>(R.id.looking_for_device_player_view)

        // The listener is attached before initializePlayer starts playback, so the first
        // STATE_ENDED reaches onPlaybackStateChanged.
        player = ExoPlayer.Builder(view.context).build()
        playerView.player = player
        player?.addListener(this)

        disableOnBackPress()

        // Discovery runs alongside playback, and both callbacks return early when the fragment is
        // not visible, so a result that arrives after leaving changes nothing.
        initializePlayer()
        // don't need to wait for the video animation to complete
        BLEDeviceManager(context = requireContext()).discoverDevices(otaMode = false,
            onDiscoveredCallback = {
                if (!isVisible) return@discoverDevices
                continueToDeviceFound = true
                devicePickerIntent = it
            },
            onFailure = {
                if (!isVisible) return@discoverDevices
                navController
                    .navigate(LookingForDeviceFragmentDirections.actionLookingForDeviceFragmentToDeviceNotFoundFragment())
            })


    }

    /**
     * Loads the clip from the app's assets; playWhenReady makes playback begin as soon as prepare
     * has the media ready.
     */
    private fun initializePlayer() {
        // Set the media item to be played.
        player?.addMediaItem(MediaItem.fromUri(
            Uri.parse("asset:///04_Arlo_Safe_Spinning_Orbs.mp4")))
        // Prepare the player.

        player?.prepare()
        // Start the playback.
        player?.playWhenReady = true
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // The clip does not repeat by itself, so each end of the clip is where the code decides to
        // loop again or leave.
        if (playbackState == Player.STATE_ENDED) {

            if (continueToDeviceFound) {
                // Stopping and clearing the items before navigating makes the loop end on its last
                // frame instead of rewinding.
                player?.stop()
                player?.clearMediaItems()

                // Navigates only if an IntentSender was stored; it travels to the found screen as
                // the devicePicker argument.
                devicePickerIntent?.let { picker ->
                    navController.navigate(
                        LookingForDeviceFragmentDirections.actionLookingForDeviceFragmentToDeviceFoundFragment(
                            picker
                        )
                    )


                }
            } else {
                // seek to start to keep playing video until device found or not
                player?.seekTo(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Frees the player's resources with the view; the next onViewCreated builds a new player.
        player?.release()
    }

}
