/*
 * Shows a looping instruction video during pairing and lets the user go on to the device search,
 * leave pairing, or open a help page. onViewCreated wires the three buttons and builds an
 * ExoPlayer bound to the player view, with this fragment as its listener. It then blocks back
 * navigation and starts playback, and onPlaybackStateChanged replays the video from
 * LOOP_START_POSITION whenever it ends. Any result posted under CREATE_BOND_FAIL shows a
 * connection-failure dialog, and onDestroyView releases the player and drops the binding.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentPressButtonBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

class PressButtonFragment : BaseFragment<BaseViewModel>(), Player.Listener {

    /**
     * Built once, on first read, and hides the bottom navigation bar on this screen.
     */
    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    companion object {
        /**
         * Fragment result key this screen listens on; the result bundle is ignored, so any result
         * under this key shows the failure dialog.
         */
        const val CREATE_BOND_FAIL = "createBondFail"
        /**
         * Milliseconds passed to seekTo, so each replay skips the first 2.5 seconds of the video.
         */
        const val LOOP_START_POSITION = 2500L
    }

    private var _binding: FragmentPressButtonBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!
    private var player: ExoPlayer? = null

    /**
     * The callback is enabled and tied to viewLifecycleOwner, so it consumes every back press
     * while the view exists and is removed with the view.
     */
    private fun disableOnBackPress() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            // Back navigation is blocked on this screen
            override fun handleOnBackPressed() {}
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    override fun createViewModel() {
        // Scoped to the activity, so fragments in the same activity get the same instance.
        viewModel = ViewModelProvider(requireActivity())[BaseViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPressButtonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Exit pops the back stack through insertBatteryFragment, inclusive, which leaves pairing;
        // Cancel only dismisses the dialog.
        binding.pressButtonClose.setOnClickListener {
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

        binding.pressButtonContinue.setOnClickListener {
            // Disabling the button stops a second tap from starting the same navigation again, and
            // the video is stopped before the screen changes.
            it.isEnabled = false
            player?.stop()
            player?.clearMediaItems()
            navigate(PressButtonFragmentDirections.actionPressButtonFragmentToLookingForDeviceFragment())
        }

        // Opens the support URL from resources with ACTION_VIEW; startActivity throws if no app
        // can handle it.
        binding.pressButtonNeedHelp.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.arlo_button_not_found_support_url))
                )
            )
        }

        // The player must exist before initializePlayer, because that method does nothing when
        // player is null.
        player = ExoPlayer.Builder(view.context).build()
        binding.pressButtonPlayerView.player = player
        // Registering before playback starts means STATE_ENDED reaches onPlaybackStateChanged.
        player?.addListener(this)

        disableOnBackPress()
        initializePlayer()

        setFragmentResultListener(CREATE_BOND_FAIL) { _, _ ->
            Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.dialog_something_went_wrong),
                getString(R.string.dialog_failure_to_connect_message),
                getString(R.string.dialog_okay)
            )
        }
    }

    private fun initializePlayer() {
        val url = "asset:///03_Arlo_Safe_Turn_Pair_Device.mp4"
        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        player?.apply {
            addMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Loop the video from LOOP_START_POSITION once it ends
        if (playbackState == Player.STATE_ENDED) {
            // playWhenReady is still true, so playback resumes from 2500 ms instead of staying
            // ended.
            player?.seekTo(LOOP_START_POSITION)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player's decoders, and the binding is dropped so the destroyed view isn't
        // held.
        player?.release()
        _binding = null
    }
}
