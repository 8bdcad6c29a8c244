/*
 * Gives subclass fragments one callback, performPermissionResultAction, that receives each runtime
 * permission, location and Bluetooth outcome under a request code from the companion. Each request
 * method checks the current state first. If access is already held, it reports true at once;
 * otherwise it starts a launcher whose callback reports the user's answer, or sends a UI event
 * through ManagedViewDisplayCoordinator. Outcomes can also arrive as PermissionNavEvent items on
 * navViewModel.navState, which a coroutine started in onViewCreated forwards to the same callback.
 */
package com.lansalor.safe.base

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lansalor.domain.utils.Utils
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.extension.isActivityRecognitionEnabled
import com.lansalor.safe.utils.extension.isBluetoothEnabled
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.lansalor.safe.utils.extension.isNotificationPermissionEnabled
import com.lansalor.safe.utils.extension.showEnableLocationDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class PermissionsFragment<ViewModel : BaseViewModel> : BaseFragment<ViewModel>() {
    /**
     * Holds the navState collector started by observePermissionEvents, so a later onViewCreated
     * can cancel it before starting another.
     */
    private var permissionsEventJob: Job? = null
    /**
     * Read by closeSnackbar and isSnackbarOpened; null means no snackbar is tracked.
     */
    private var snackbar: Snackbar? = null

    /**
     * These codes are passed as the first argument of performPermissionResultAction so an override
     * can tell which request finished. A PermissionNavEvent's permissionRequestCode goes through
     * unchanged, so it is matched against these as well.
     */
    companion object {
        const val REQUEST_LOCATION = 101
        const val REQUEST_CAMERA = 103
        const val REQUEST_MICROPHONE = 104
        const val REQUEST_BACKGROUND_LOCATION = 105
        const val REQUEST_BLUETOOTH = 106
        const val REQUEST_PHONE_CALL = 107
        const val REQUEST_ACTIVITY_RECOGNITION = 108
        const val REQUEST_WRITE_CONTACT = 109
        const val REQUEST_BLUETOOTH_CONNECT = 110
        const val REQUEST_POST_NOTIFICATIONS = 111
    }

    /**
     * Launchers are created as property initializers, which meets the AndroidX requirement that
     * registerForActivityResult be called before the fragment is created. This one reports the
     * notification answer without logging a denial.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                performPermissionResultAction(
                    REQUEST_POST_NOTIFICATIONS,
                    isGranted
                )
            }
        )

    private val contactWritePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                if (!isGranted) {
                    // A denial is written as a Crashlytics log line, which is attached to later
                    // crash reports. The result is reported whether or not permission was granted.
                    FirebaseCrashlytics.getInstance()
                        .log("Contact write permission not granted")
                }
                performPermissionResultAction(
                    REQUEST_WRITE_CONTACT,
                    isGranted
                )
            }
        )

    private val cameraPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                if (!isGranted) {
                    FirebaseCrashlytics.getInstance().log("Camera permission not granted")
                }
                performPermissionResultAction(
                    REQUEST_CAMERA,
                    isGranted
                )
            }
        )

    private val micPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                if (!isGranted) {
                    FirebaseCrashlytics.getInstance().log("Microphone permission not granted")
                }
                performPermissionResultAction(
                    REQUEST_MICROPHONE,
                    isGranted
                )
            }
        )

    private val phoneCallPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                if (!isGranted) {
                    FirebaseCrashlytics.getInstance().log("Phone permission not granted")
                }
                performPermissionResultAction(
                    REQUEST_PHONE_CALL,
                    isGranted
                )
            }
        )

    /**
     * Requests fine and coarse location together, and the callback acts only on the fine entry of
     * the result map. Example: {FINE=true, COARSE=true} leads to one
     * handleFineLocationPermission(true) call, while a map without the fine key reports nothing.
     */
    val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        for (permission in permissions) {
            when (permission.key) {
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    handleFineLocationPermission(permission.value)
                }
            }
        }
    }

    /**
     * Follows the same deny-logging pattern and is launched only on API 31 and later, from
     * requestBluetoothConnectPermission.
     */
    private val bluetoothConnectPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback { isGranted ->
                if (!isGranted) {
                    FirebaseCrashlytics.getInstance()
                        .log("Bluetooth connect permission not granted")
                }
                performPermissionResultAction(
                    REQUEST_BLUETOOTH_CONNECT,
                    isGranted
                )
            }
        )

    /**
     * Starts the system screen that asks the user to turn Bluetooth on. RESULT_OK reports true,
     * and backing out or any other result code reports false under REQUEST_BLUETOOTH.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            performPermissionResultAction(
                REQUEST_BLUETOOTH,
                result.resultCode == Activity.RESULT_OK
            )
        }

    /**
     * Receives every outcome in this class. It is called synchronously when access is already
     * held, from launcher callbacks after the user answers, and from navState events. permission
     * is one of the REQUEST_ codes, or whatever code a PermissionNavEvent carries.
     */
    abstract fun performPermissionResultAction(permission: Int, isGranted: Boolean)

    /**
     * Builds a new two-element array on each read, with fine location first.
     */
    private val locationPermissions: Array<String>
        get() {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            return permissions
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observePermissionEvents()
    }

    private fun observePermissionEvents() {
        // lifecycleScope follows the fragment rather than its view, so a collector from an earlier
        // view would keep running after the view is recreated. Cancelling it first leaves a single
        // collector, so each PermissionNavEvent is handled only once.
        permissionsEventJob?.cancel()
        permissionsEventJob = lifecycleScope.launch {
            // Events of other NavEvent types are ignored. A PermissionNavEvent's code and flag go
            // straight to performPermissionResultAction without any permission check here.
            navViewModel.navState.collect { event ->
                if (event is PermissionNavEvent) {
                    performPermissionResultAction(
                        permission = event.permissionRequestCode,
                        isGranted = event.permissionGranted
                    )
                }
            }
        }
    }

    /**
     * The camera, microphone and phone methods follow the same pattern. If checkSelfPermission
     * already returns PERMISSION_GRANTED, the result is reported as granted immediately and no
     * dialog appears; otherwise the matching launcher is started and reports later. requireContext
     * throws if the fragment is detached.
     */
    fun requestWriteContactPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            performPermissionResultAction(
                REQUEST_WRITE_CONTACT,
                true
            )
        } else {
            contactWritePermissionLauncher.launch(Manifest.permission.WRITE_CONTACTS)
        }
    }

    /**
     * Takes a Context argument instead of using requireContext, so it works without an attached
     * fragment as long as the caller supplies a context.
     */
    fun isWriteContactsEnabled(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            performPermissionResultAction(
                REQUEST_CAMERA,
                true
            )
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * When the check fails on a device below API 33 (TIRAMISU), where POST_NOTIFICATIONS is not a
     * runtime permission, nothing is launched and performPermissionResultAction is not called.
     */
    fun requestNotificationsPermission() {
        if (requireContext().isNotificationPermissionEnabled()) {
            performPermissionResultAction(
                REQUEST_POST_NOTIFICATIONS,
                true
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    fun requestMicrophonePermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            performPermissionResultAction(
                REQUEST_MICROPHONE,
                true
            )
        } else {
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    fun requestPhoneCallPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            performPermissionResultAction(
                REQUEST_PHONE_CALL,
                true
            )
        } else {
            phoneCallPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
        }
    }

    /**
     * API 29 (Q) and later go through the background-location flow, which reports
     * REQUEST_BACKGROUND_LOCATION when it succeeds directly. Older devices use the foreground
     * flow, which reports REQUEST_LOCATION.
     */
    fun requestOSAppropriateLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestBackgroundLocationPermission()
        } else {
            requestLocationPermission()
        }
    }

    /**
     * The permission is checked before GPS. Without fine location, both location permissions are
     * requested. With it, GPS turned off shows the enable-location dialog instead, and this call
     * reports nothing.
     */
    private fun requestLocationPermission() {
        if (!isFineLocationPermissionEnabled()) {
            locationPermissionLauncher.launch(locationPermissions)
        } else {
            if (Utils.isGpsLocationEnabled()) {
                performPermissionResultAction(
                    REQUEST_LOCATION,
                    true
                )
            } else {
                requireContext().showEnableLocationDialog()
            }
        }
    }

    /**
     * If already enabled, this reports granted. Otherwise, on API 29 and later it sends
     * EnableActivityRecognitionData, passing permanentlyDenied as settingsAccessRequired and
     * requestCode (default 11), and reports nothing itself. Below API 29, activity recognition
     * needs no runtime grant, so it reports granted directly.
     */
    fun requestActivityRecognitionPermissionWithSnackbar(
        permanentlyDenied: Boolean = false,
        requestCode: Int = 11
    ) {
        if (requireContext().isActivityRecognitionEnabled()) {
            performPermissionResultAction(
                REQUEST_ACTIVITY_RECOGNITION,
                true
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.ShowUiEvent(
                        ViewTypeData.EnableActivityRecognitionData(
                            settingsAccessRequired = permanentlyDenied,
                            requestCode = requestCode
                        )
                    )
                )
            } else {
                performPermissionResultAction(
                    REQUEST_ACTIVITY_RECOGNITION,
                    true
                )
            }
        }
    }

    /**
     * The context == null test short-circuits before requireContext, so a detached fragment sends
     * the EnableLocationData event instead of throwing. A missing background grant also leads only
     * to that event, with no result reported.
     */
    private fun requestBackgroundLocationPermission() {
        // 1) If background location is not granted, show the enable-location UI
        if (context == null || ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ManagedViewDisplayCoordinator.send(
                ManagedEvent.ShowUiEvent(
                    ViewTypeData.EnableLocationData
                )
            )
        } else {
            // 2) If already granted, proceed with the Fine Location / GPS checks
            if (!isFineLocationPermissionEnabled()) {
                // The result of this launch comes back through handleFineLocationPermission, which
                // reports it as REQUEST_LOCATION, not REQUEST_BACKGROUND_LOCATION.
                locationPermissionLauncher.launch(locationPermissions)
            } else {
                // GPS is checked only once fine location is held. If it is off, the dialog is
                // shown and nothing is reported.
                if (Utils.isGpsLocationEnabled()) {
                    performPermissionResultAction(
                        REQUEST_BACKGROUND_LOCATION,
                        true
                    )
                } else {
                    requireContext().showEnableLocationDialog()
                }
            }
        }
    }


    /**
     * BLUETOOTH_CONNECT is a runtime permission from API 31 (S). A passing check reports true
     * immediately, and a failing one launches the request.
     */
    fun requestBluetoothConnectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                bluetoothConnectPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                performPermissionResultAction(
                    REQUEST_BLUETOOTH_CONNECT,
                    true
                )
            }
        } else {
            // On older versions it's granted at install time.
            performPermissionResultAction(
                REQUEST_BLUETOOTH_CONNECT,
                true
            )
        }
    }

    /**
     * Runs for the fine-location entry of the launcher's result map, and GPS state decides whether
     * anything is reported. With GPS off, the dialog is shown and even a denial goes unreported.
     * With GPS on, the answer is reported as REQUEST_LOCATION, whichever flow started the request.
     */
    private fun handleFineLocationPermission(isGranted: Boolean) {
        if (!isGranted) {
            FirebaseCrashlytics.getInstance().log("Location permission not granted")
        }
        if (Utils.isGpsLocationEnabled()) {
            performPermissionResultAction(
                REQUEST_LOCATION,
                isGranted
            )
        } else {
            requireContext().showEnableLocationDialog()
        }
    }

    fun closeSnackbar() {
        snackbar?.let { it.dismiss() }
    }

    /**
     * A null snackbar counts as not shown.
     */
    fun isSnackbarOpened(): Boolean {
        return snackbar?.isShown ?: false
    }

    /**
     * When isBluetoothEnabled returns true, REQUEST_BLUETOOTH is reported as granted at once.
     * Otherwise the system ACTION_REQUEST_ENABLE screen is started, and enableBluetoothLauncher
     * reports the user's choice.
     */
    fun enableBluetoothConditions() {
        if (isBluetoothEnabled()) {
            performPermissionResultAction(
                REQUEST_BLUETOOTH,
                true
            )
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(enableBtIntent)
        }
    }
}
