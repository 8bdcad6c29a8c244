/*
 * Shows a looping screw-cap instruction video, goes on to the press-button screen when the user
 * continues, and leaves pairing after a confirmation dialog. onViewCreated finds the views with
 * findViewById, wires the close and continue buttons, builds an ExoPlayer with this fragment as
 * listener, and starts playback. Whenever playback ends, the player seeks back to
 * LOOP_START_POSITION. onDestroyView releases the player and clears the stored view fields.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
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

class ScrewCapFragment : BaseFragment<BaseViewModel>(), Player.Listener {

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    companion object {
        /**
         * Milliseconds passed to seekTo, so each replay skips the first nine seconds of the video.
         */
        const val LOOP_START_POSITION = 9000L
    }

    /**
     * These fields hold views only between onViewCreated and onDestroyView; while null, the ?.
     * calls on them do nothing.
     */
    private var closeIcon: ImageView? = null
    private var buttonContinue: AppCompatButton? = null
    private var itemsFrameLayout: FrameLayout? = null
    private var playerView: StyledPlayerView? = null
    private var player: ExoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_screw_cap, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeIcon = view.findViewById(R.id.close_icon)
        // The continue button is looked up by the id button_try_again in fragment_screw_cap.
        buttonContinue = view.findViewById(R.id.button_try_again)

        closeIcon?.setOnClickListener {
            // Exit pops back through insertBatteryFragment, inclusive, leaving pairing; Cancel
            // just closes the dialog.
            Dialog.showGenericPopup(
                requireContext(),
                requireContext().getString(R.string.bluetooth_exit_pairing),
                message = null,
                requireContext().getString(R.string.dialog_exit),
                requireContext().getString(R.string.dialog_cancel),
                { _, _ ->
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                }
            )
        }

        buttonContinue?.setOnClickListener {
            // Disabling blocks a repeated tap from starting the same navigation, and the video is
            // stopped and cleared before leaving.
            it.isEnabled = false
            player?.stop()
            player?.clearMediaItems()
            navigate(ScrewCapFragmentDirections.actionScrewCapFragmentToPressButtonFragment())
        }

        // The player is created before initializePlayer runs, and the listener is added first so
        // the end of playback triggers the loop.
        player = ExoPlayer.Builder(view.context).build()
        playerView = view.findViewById(R.id.player_view)
        playerView?.player = player
        player?.addListener(this)
        initializePlayer()
    }

    private fun initializePlayer() {
        val url = "asset:///02_Arlo_Safe_Screw_Cap.mp4"
        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        player?.apply {
            addMediaItem(mediaItem)
            prepare()
            // Playback starts by itself once prepare has buffered the asset.
            playWhenReady = true
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Loop the video from LOOP_START_POSITION once it ends
        if (playbackState == Player.STATE_ENDED) {
            // Because playWhenReady is still true, seeking from the ended state restarts playback
            // at 9000 ms.
            player?.seekTo(LOOP_START_POSITION)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player's resources, and the view fields are cleared so the destroyed view
        // hierarchy isn't retained.
        player?.release()
        closeIcon = null
        buttonContinue = null
        itemsFrameLayout = null
        playerView = null
    }

    override fun createViewModel() {
        // Scoped to the activity, so fragments in the same activity share one instance.
        viewModel =
            ViewModelProvider(requireActivity())[BaseViewModel::class.java]
    }

}
