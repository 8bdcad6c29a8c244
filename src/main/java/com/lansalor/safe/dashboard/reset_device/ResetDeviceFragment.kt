/*
 * Lets the user remove the paired device. The button checks the Bluetooth connect permission on
 * Android 12 and later, asks for confirmation, and then calls removeDevice. The outcome comes back
 * through three view-model LiveData streams observed with the view's lifecycle. Removal pops back
 * past the device management screen. A manual-reset notice shows a popup whose closing calls
 * clearDeviceSettings, and an error shows a failure popup. Event subscription starts in
 * onViewCreated and ends in onDestroyView, so each view instance has one subscription.
 */
package com.lansalor.safe.dashboard.reset_device

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lansalor.ble.service.StartBLEServiceWorker
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.showWarningSnackbar

/**
 * BluetoothConnectionAware calls are forwarded to a BluetoothConnectionAwareImpl instance that
 * this fragment creates for itself.
 */
class ResetDeviceFragment : BaseFragment<ResetDeviceViewModel>(),
    BluetoothConnectionAware by BluetoothConnectionAwareImpl() {

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /**
     * This is registered as a property initializer because a result launcher must be registered
     * before the fragment is started; the callback receives the user's answer.
     */
    private val bluetoothPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(ResetDeviceViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.reset_device_close).setOnClickListener {
            navController.popBackStack()
        }

        view.findViewById<View>(R.id.reset_device_button).setOnClickListener {
            // The runtime Bluetooth connect permission exists only from Android 12 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission = Manifest.permission.BLUETOOTH_CONNECT
                val permissionCheck = ContextCompat.checkSelfPermission(requireContext(), permission)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // The confirmation dialog is not shown on this path; handlePermissionResult
                    // decides the next step once the user answers.
                    bluetoothPermissionLauncher.launch(permission)
                } else {
                    showRemoveDeviceDialog()
                }
            } else {
                showRemoveDeviceDialog()
            }
        }

        viewModel.subscribeToEvents()
        viewModel.deviceRemoved.observe(viewLifecycleOwner) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (StartBLEServiceWorker.isRunning()) {
                    StartBLEServiceWorker.stop(requireContext())
                }
            }

            // This is an inclusive pop: deviceManagementFragment itself is removed as well, so the
            // user lands on whatever screen was beneath it.
            navController.popBackStack(R.id.deviceManagementFragment, true)
        }
        viewModel.manualResetRequired.observe(viewLifecycleOwner) {
            // Both the button callback and the single-argument callback call clearDeviceSettings,
            // so it runs whichever way the popup is closed.
            Dialog.showGenericPopup(requireContext(),
                getString(R.string.reset_device_manual_reset),
                null,
                getString(R.string.dialog_okay),
                null,
                { dialog, which ->
                    clearDeviceSettings()
                },
                null,
                { dialog ->
                    clearDeviceSettings()
                }
            )
        }
        // The button handler does nothing further; this popup offers no retry.
        viewModel.deviceError.observe(viewLifecycleOwner) {
            Dialog.showGenericPopup(requireContext(),
                getString(R.string.error_title_ble_reset_failed),
                getString(R.string.error_device_reset_failed),
                getString(R.string.dialog_okay),
                null,
                { dialog, which -> }
            )
        }
    }

    /**
     * Cancel has no handler, so only the confirm button leads to removeDevice.
     */
    private fun showRemoveDeviceDialog() {
        Dialog.showGenericPopup(requireContext(),
            getString(R.string.dialog_remove_device_title),
            null,
            getString(R.string.dialog_remove_device_confirm),
            getString(R.string.dialog_cancel),
            { _, _ -> removeDevice() }
        )
    }

    override fun onStart() {
        super.onStart()
        onFragmentStart(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only when the screen is first shown.
        refreshConnection()
    }

    override fun onStop() {
        super.onStop()
        onFragmentStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with subscribeToEvents in onViewCreated and keeps the subscription tied to
        // the view's lifetime.
        viewModel.unsubscribeFromEvents()
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        ArloLog.d(TAG, "bluetooth connect permission result $isGranted")
        if (!isGranted) {
            // The rationale check is true after a plain denial, so a snackbar explains why the
            // permission is needed. It is false after a permanent denial, so the Bluetooth enable
            // view is requested through the display coordinator instead.
            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                showWarningSnackbar(getString(R.string.permission_required_bluetooth_connect))
            } else {
                ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableBluetoothData))
            }
        } else {
            // On a grant, only the connection is refreshed. The confirmation dialog opens on the
            // next button tap, when the permission check passes.
            refreshConnection()
        }
    }
}
