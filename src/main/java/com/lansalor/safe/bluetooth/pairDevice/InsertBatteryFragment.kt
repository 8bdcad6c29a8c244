/*
 * Plays a looping instructional video and lets the user either continue to the screw-cap step or
 * exit pairing after confirming. onViewCreated wires both buttons, builds an ExoPlayer bound to
 * the player view with this fragment as its listener, and then calls initializePlayer to queue the
 * asset and start playback. When playback ends, onPlaybackStateChanged seeks to
 * LOOP_START_POSITION, so the video repeats from 3.1 seconds onward. The binding and player exist
 * from view creation until onDestroyView, which releases the player and clears the binding.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentInsertBatteryBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

class InsertBatteryFragment: BaseFragment<BaseViewModel>(), Player.Listener {

    private var _binding: FragmentInsertBatteryBinding? = null
    /**
     * This accessor throws if used before onCreateView or after onDestroyView, when _binding is
     * null.
     */
    private val binding get() = _binding!!

    private var player: ExoPlayer? = null

    companion object {
        /**
         * The value is in milliseconds: seekTo(3100) restarts at 3.1 s, so the first 3.1 seconds
         * play only once.
         */
        const val LOOP_START_POSITION = 3100L // 3.1 sec
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentInsertBatteryBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeIcon.setOnClickListener {
            // If the popup invokes this listener, it pops this screen off the back stack and
            // leaves pairing.
            val exitPairingListener = DialogInterface.OnClickListener { _, _ ->
                navController.popBackStack()
            }
            Dialog.showGenericPopup(requireContext(),
                requireContext().getString(R.string.bluetooth_exit_pairing),
                null,
                requireContext().getString(R.string.dialog_exit),
                requireContext().getString(R.string.dialog_cancel),
                exitPairingListener)
        }

        // The button is disabled first so that a second tap cannot start another navigate call.
        binding.buttonContinueScrewcap.setOnClickListener { view->
            view.isEnabled = false
            // Playback is stopped and the playlist emptied before navigating, so the video does
            // not keep playing off-screen.
            player?.let { player->
                player.stop()
                player.clearMediaItems()
            }
            navigate(InsertBatteryFragmentDirections.actionInsertBatteryFragmentToScrewCapFragment())
        }

        player = ExoPlayer.Builder(view.context).build().also { exoPlayer->
            binding.playerView.player = exoPlayer
            // Registering this fragment as a listener is what lets onPlaybackStateChanged loop the
            // video.
            exoPlayer.addListener(this)
        }
        // This must run after the player is built, because initializePlayer does nothing while
        // player is null.
        initializePlayer()
    }

    // Load the intro video from the assets folder.
    private fun initializePlayer() {
        val mediaUri = Uri.parse("asset:///01_Arlo_Safe_Intro_Insert_Battery.mp4")
        val mediaItem = MediaItem.fromUri(mediaUri)
        player?.let { exoPlayer->
            exoPlayer.addMediaItem(mediaItem)
            exoPlayer.prepare()
            // prepare starts loading, and playWhenReady starts playback as soon as enough media is
            // buffered.
            exoPlayer.playWhenReady = true
        }
    }

    // Callback to handle video looping
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // STATE_ENDED is reached when the single media item finishes. Because playWhenReady stays
        // true, playback resumes after the seek.
        if (playbackState == Player.STATE_ENDED) {
            // Seek back to the LOOP_START_POSITION to create a smooth loop
            player?.seekTo(LOOP_START_POSITION)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        // Clearing the binding lets the view hierarchy be collected; any binding access after this
        // throws.
        _binding = null
    }


    override fun createViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(BaseViewModel::class.java)
    }

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

}
