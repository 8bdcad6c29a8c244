/*
 * Decides whether to check for firmware or go straight to updating, and shows a looping animation
 * while it checks. If the navigation arguments already carry both an update file path and an MD5
 * sum, it navigates at once to the updating screen. Otherwise it builds a player for the
 * animation, blocks Back, asks the view model for firmware metadata and observes the result. After
 * each result it waits a fixed delay, stops the player and navigates to the updating screen or the
 * up-to-date screen. Resume and pause drive playback, and the player is released with the view.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentCheckingForUpdatesBinding
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * Registers itself as a listener on its own player, so it can rewind the animation when it ends.
 */
class CheckingForUpdatesFragment : BaseFragment<FirmwareUpdateViewModel>(), Player.Listener {
    override val uiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }

    private val args: CheckingForUpdatesFragmentArgs by navArgs()
    private var _binding: FragmentCheckingForUpdatesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var player: ExoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCheckingForUpdatesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values must be non-empty to skip the check; if either is empty, the full check with
        // the animation runs.
        if (args.updateFilePath.isNotEmpty() && args.md5Sum.isNotEmpty()) {
            val action =
                CheckingForUpdatesFragmentDirections
                    .actionCheckingForUpdatesFragmentToDeviceUpdatingFragment(
                        args.fromPairingScreen,
                        args.updateFilePath,
                        args.md5Sum)
            navigate(action)
        } else {
            // The player exists only on this branch, so the lifecycle methods below use null-safe
            // calls.
            binding.checkingForUpdatesPlayerView.also { pv ->
                player = ExoPlayer.Builder(view.context).build().also { exoPlayer ->
                    pv.player = exoPlayer
                    exoPlayer.addListener(this)
                    disableOnBackPress()
                    initializePlayer()
                }
            }

            viewModel.getFirmwareMetadata()
            viewModel.fwUpdateInfo.observe(viewLifecycleOwner) { fwUpdateInfo ->
                Handler(Looper.getMainLooper()).postDelayed({
                    player?.let {
                        it.stop()
                        it.clearMediaItems()
                    }
                    // The fragment's view may already be gone once the delay has elapsed
                    if (this@CheckingForUpdatesFragment.view != null) {
                        // The pair is read as (file path, MD5 sum), in the same argument order as
                        // the direct navigation above.
                        if (fwUpdateInfo != null) {
                            ArloLog.d(TAG, "Found FW update available")
                            val action =
                                CheckingForUpdatesFragmentDirections
                                    .actionCheckingForUpdatesFragmentToDeviceUpdatingFragment(
                                        args.fromPairingScreen,
                                        fwUpdateInfo.first,
                                        fwUpdateInfo.second)
                            navigate(action)
                        } else {
                            ArloLog.d(TAG, "No FW update available")
                            val action =
                                CheckingForUpdatesFragmentDirections
                                    .actionCheckingForUpdatesFragmentToUpToDateFragment(
                                        args.fromPairingScreen)
                            navigate(action)
                        }
                    }
                }, ANIMATION_DELAY_MS)
            }
        }
    }

    private fun disableOnBackPress() {
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                // The empty body swallows Back. Because the callback is tied to
                // viewLifecycleOwner, it is removed when the view is destroyed.
                override fun handleOnBackPressed() {}
            }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun initializePlayer() {
        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse("asset:///04_Arlo_Safe_Spinning_Orbs.mp4"))
        player?.let {
            it.addMediaItem(mediaItem)
            it.prepare()
            // Loading does not start playback; onResume calls play(), so the animation only runs
            // while the fragment is resumed.
            it.playWhenReady = false
        }
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_ENDED -> {
                // After play() has been called, playWhenReady is true, so seeking to 0 on
                // STATE_ENDED restarts playback and loops the animation.
                player?.seekTo(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player's decoder and media resources together with the view that showed it.
        player?.release()
        _binding = null
    }

    override fun createViewModel() {
        // The view model is scoped to this fragment, so it does not outlive the fragment.
        viewModel = ViewModelProvider(this).get(FirmwareUpdateViewModel::class.java)
    }

    companion object {
        /**
         * Delay in milliseconds between a metadata result and navigation.
         */
        private const val ANIMATION_DELAY_MS = 4000L
    }
}
