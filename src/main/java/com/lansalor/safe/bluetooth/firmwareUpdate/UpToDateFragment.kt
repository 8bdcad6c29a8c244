/*
 * Shows the up-to-date screen: a looping video and a continue button whose target depends on the
 * pairing flag in its arguments. The player is built in onViewCreated and released in
 * onDestroyView, so it lives only as long as the view. Back presses are swallowed, leaving
 * continue as the way out.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentUpToDateBinding
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

class UpToDateFragment : BaseFragment<BaseViewModel>(), Player.Listener {

    private var _binding: FragmentUpToDateBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null then.
     */
    private val binding get() = _binding!!

    private val args: UpToDateFragmentArgs by navArgs()

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false).build()
    }

    private var player: ExoPlayer? = null

    /**
     * The callback consumes the press and does nothing; tying it to viewLifecycleOwner removes it
     * when the view is destroyed.
     */
    private fun disableOnBackPress() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // do nothing
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUpToDateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.upToDateContinue.setOnClickListener {
            // Disabled on the first tap so repeated taps cannot fire a second navigation.
            it.isEnabled = false
            if (args.fromPairingScreen) {
                navigate(UpToDateFragmentDirections.actionUpToDateFragmentToDeviceHowItWorks(false))
            } else {
                // Pops up to and including checkingForUpdatesFragment, returning to whatever
                // screen sat below it.
                navController.popBackStack(R.id.checkingForUpdatesFragment, true)
            }
        }

        player = ExoPlayer.Builder(view.context).build()
        binding.upToDatePlayerView.player = player

        // Listening lets onPlaybackStateChanged restart the clip when it ends.
        player?.addListener(this)

        disableOnBackPress()
        initializePlayer()
    }

    private fun initializePlayer() {
        val mediaItem =
            MediaItem.fromUri(Uri.parse("asset:///05_Arlo_Safe_Spinning.mp4"))
        player?.addMediaItem(mediaItem)
        player?.prepare()
        player?.playWhenReady = true
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Seeking to 0 on STATE_ENDED makes the clip loop; playWhenReady stays true, so playback
        // resumes.
        if (playbackState == Player.STATE_ENDED) { player?.seekTo(0) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the view before release, then nulls both references so nothing holds the
        // released player or the destroyed view.
        binding.upToDatePlayerView.player = null
        player?.removeListener(this)
        player?.release()
        player = null
        _binding = null
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }
}
