/*
 * Holds the pairing flow until Bluetooth is on. onViewCreated goes straight to the insert-battery
 * screen if the adapter is already enabled. Otherwise a receiver, registered in onStart and
 * removed in onStop, listens for adapter state broadcasts and navigates there when the state
 * becomes STATE_ON. The close button asks for confirmation and then navigates up.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider

import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.isBluetoothEnabled
import com.lansalor.safe.utils.extension.navigate

class NoBluetoothFragment : BaseFragment<BaseViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bt_no_bluetooth, container, false)
    }

    override fun createViewModel() {
        // Activity scope, so this returns the same BaseViewModel instance that any other fragment
        // of the activity gets for that class.
        viewModel = ViewModelProvider(requireActivity()).get(BaseViewModel::class.java)
    }

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // close button
        val exitPairingProcess = view.findViewById<ImageView>(R.id.close_icon)
        exitPairingProcess.setOnClickListener {
            Dialog.showGenericPopup(
                context = requireContext(),
                title = requireContext().getString(R.string.bluetooth_exit_pairing),
                positiveButtonText = requireContext().getString(R.string.dialog_exit),
                negativeButtonText = requireContext().getString(R.string.dialog_cancel),
                positiveClickListener = { _, _ ->
                    navController.navigateUp()
                }
            )
        }

        // Bluetooth may already be on before onStart registers the receiver, and that earlier
        // change is never broadcast to it, so the current state is checked here first.
        if (isBluetoothEnabled()) {
            navigate(NoBluetoothFragmentDirections.actionNoBluetoothToInsertBatteryFragment())
        }
    }

    /**
     * BroadcastReceiver to monitor Bluetooth adapter state change
     */
    private val bluetoothAdapterStateChangeListener = object : BroadcastReceiver() {
        // A receiver registered without a Handler runs onReceive on the main thread, so navigating
        // from here happens on the UI thread.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // If the extra is missing, the value defaults to ERROR, which never matches
                // STATE_ON. Intermediate states such as STATE_TURNING_ON also fall through and are
                // ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_ON) {
                    this@NoBluetoothFragment.navigate(NoBluetoothFragmentDirections.actionNoBluetoothToInsertBatteryFragment())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registration here and removal in onStop form a pair, so broadcasts arrive only while the
        // fragment is started.
        requireContext().registerReceiver(bluetoothAdapterStateChangeListener, filter)
    }

    override fun onStop() {
        super.onStop()
        // Has to stay paired with onStart, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireContext().unregisterReceiver(bluetoothAdapterStateChangeListener)
    }
}
