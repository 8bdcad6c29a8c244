package com.lansalor.safe.bluetooth.pairDevice

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.ble.service.BluetoothService
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentConnectingToDeviceBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * Pairing step after the user picked the button: bonds with it, starts the Bluetooth service on
 * it, and moves on to naming once the backend has claimed the button for the user.
 */
class ConnectingToDeviceFragment : BaseFragment<PairDeviceViewModel>(), Player.Listener {

    private val args: ConnectingToDeviceFragmentArgs by navArgs()

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    private var _binding: FragmentConnectingToDeviceBinding? = null
    private val binding get() = _binding!!
    private var player: ExoPlayer? = null

    private val bondStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            if (device?.address != args.device.address) return
            when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
                BluetoothDevice.BOND_BONDED -> connect()
                // Back to no bond after bonding: the user or the button turned the bond down.
                BluetoothDevice.BOND_NONE -> bondFailed()
            }
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[PairDeviceViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentConnectingToDeviceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.connectingToDeviceTitle.text = getString(R.string.bluetooth_connect_device)
        binding.connectingToDeviceSubtitle.text = getString(R.string.bluetooth_connect_device_subtitle)

        player = ExoPlayer.Builder(view.context).build().also { binding.connectingToDevicePlayerView.player = it }
        player?.addListener(this)
        player?.apply {
            addMediaItem(MediaItem.fromUri(Uri.parse("asset:///05_Arlo_Safe_Spinning.mp4")))
            prepare()
            playWhenReady = true
        }
        // The user waits here until the button is claimed or fails.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })

        viewModel.deviceStatus.observe(viewLifecycleOwner) { binding.connectingToDeviceStatus.text = it }
        viewModel.deviceVerified.observe(viewLifecycleOwner) { verified ->
            if (verified) {
                player?.stop()
                navigate(ConnectingToDeviceFragmentDirections.actionConnectingToDeviceFragmentToPairingDeviceNameFragment())
            }
        }
        viewModel.deviceError.observe(viewLifecycleOwner) { error ->
            showPairingError(
                when (error) {
                    PairDeviceError.NoPermission -> R.string.error_device_pairing_no_permission
                    PairDeviceError.ClaimFailed -> R.string.error_device_pairing_failed
                }
            )
        }
        viewModel.emptyServiceError.observe(viewLifecycleOwner) { showPairingError(R.string.error_device_pairing_failed) }
        viewModel.subscribeToEvents()

        ContextCompat.registerReceiver(
            requireContext(), bondStateReceiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED
        )
        val device = args.device
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            connect()
        } else if (!device.createBond()) {
            bondFailed()
        }
    }

    private fun connect() {
        ArloLog.d(TAG, "Bonded with ${args.device.address}, starting the Bluetooth service")
        val intent = Intent(requireContext(), BluetoothService::class.java)
            .putExtra(BluetoothService.BLE_ADDRESS, args.device.address)
        ContextCompat.startForegroundService(requireContext(), intent)
    }

    /** Back to the step where the user presses the button, which tells them the bond failed. */
    private fun bondFailed() {
        ArloLog.d(TAG, "Bonding with ${args.device.address} failed")
        setFragmentResult(PressButtonFragment.CREATE_BOND_FAIL, bundleOf())
        navController.popBackStack(R.id.pressButtonFragment, false)
    }

    private fun showPairingError(message: Int) {
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.bluetooth_pair_error_title),
            getString(message),
            getString(R.string.dialog_okay),
            positiveClickListener = { _, _ -> navController.popBackStack(R.id.pressButtonFragment, false) }
        )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        if (playbackState == Player.STATE_ENDED) player?.seekTo(0)
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(bondStateReceiver)
        viewModel.unsubscribeFromEvents()
        player?.release()
        player = null
        _binding = null
        super.onDestroyView()
    }
}
