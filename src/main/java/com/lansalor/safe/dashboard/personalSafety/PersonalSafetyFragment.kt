/*
 * Runs the personal safety screen: an alert button that raises an emergency alarm, a
 * safety-contacts bottom sheet held in a child fragment container, and a strip showing the paired
 * Bluetooth device's state. onViewCreated ties the button to the shared alarm-location state and
 * registers child fragment result keys that open, close or reroute the sheet. It also starts
 * collectors bound to the view lifecycle. A press plays the expand animation, onTriggered arms the
 * button and onTriggerRelease creates the alarm through the activity-scoped view model. A later
 * Created alarm state expands the button to full screen, and onFullScreenAnimate then navigates to
 * PIN entry. onStart and onStop start and stop the Bluetooth connection and device observation.
 */
package com.lansalor.safe.dashboard.personalSafety

import android.Manifest
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentOnAttachListener
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lansalor.ble.service.BluetoothService
import com.lansalor.ble.service.StartBLEServiceWorker
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmLocationState
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.alarms.AlarmType
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.SafetyContactsTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.bluetooth.BLEDeviceUIState
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.BottomSheetAwareFragment
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.dashboard.safetyContacts.SafetyContactsFragment
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.ui.AlertButton
import com.lansalor.safe.ui.BottomSheetLayout
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.InfoDialogCenter
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.isBackgroundLocationPermissionEnabled
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.lansalor.safe.utils.extension.locationPermissionDenied
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.lansalor.safe.widgets.UpdateWidgetWorker
import com.lansalor.safe.widgets.WidgetDataManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Listens to both the alert button and the bottom sheet. The BluetoothConnectionAware members are
 * delegated to a BluetoothConnectionAwareImpl built once for each fragment instance.
 */
class PersonalSafetyFragment : BottomSheetAwareFragment<PersonalSafetyViewModel>(),
    AlertButton.AlertButtonListener, BluetoothConnectionAware by BluetoothConnectionAwareImpl(),
    BottomSheetLayout.BottomSheetListener {

    /**
     * Scoped to the activity, so other fragments of the same activity see the same instance. Alarm
     * creation, alarm state and bottom-menu visibility go through it, while the fragment-scoped
     * viewModel holds device and subscription state.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    private var snackbar: Snackbar? = null
    /**
     * Set by onTriggered and cleared by onRelease and onDestroyView. A location permission result
     * reads it to decide between creating the alarm (granted) and restoring the UI (denied).
     */
    private var isAlertButtonTriggered = false

    private var startTrialViewed: Boolean? = false

    /**
     * Stays null until onViewCreated finds the view, so every use goes through a safe call.
     */
    var alertButton: AlertButton? = null
        private set
    private var deviceStatusContainer: View? = null
    private var deviceStatusText: TextView? = null
    private var deviceErrorContainer: View? = null
    private var topBar: FragmentContainerView? = null

    /**
     * Kept so observeBleDeviceState can cancel an earlier collector before it launches a new one.
     */
    private var observeBleDeviceStateJob: Job? = null

    // registers the attached safety contacts fragment as a bottom sheet listener
    private val onChildFragmentAttachListener = FragmentOnAttachListener { _, fragment ->
        if (fragment.tag == "SafetyContactsFragment") {
            (childFragmentManager.findFragmentByTag("SafetyContactsFragment") as? SafetyContactsFragment)?.let {
                // The listener added is the fragment that just attached. The tag lookup only gates
                // the call, and returnToSafetyContactsFragment uses the same tag when it replaces
                // the sheet content.
                bottomSheet?.addBottomSheetListener(fragment)
            }
        }
    }

    companion object {
        /**
         * Fade length for the top bar, sheet and device strip in fadeOutElements and onRelease.
         */
        const val DURATION_SECOND_IN_MILLIS = 1000L
        /**
         * Debounce window for alarm UI state, so a burst collapses to its last value. For example,
         * Empty followed 300 ms later by Created delivers only Created, 800 ms after it.
         */
        const val ALARM_STATE_DEBOUNCE_MS = 800L

        /**
         * Result keys that child fragments send through childFragmentManager; onViewCreated
         * registers a listener for each.
         */
        const val CLOSE_SHEET = "closeSheet"
        const val OPEN_SHEET = "openSheet"
        const val ADD_SAFETY_CONTACT = "addSafetyContact"
        const val UPDATE_SAFETY_CONTACT = "updateSafetyContact"

        const val RELOAD_ENGAGEMENTS = "reloadEngagements"

        /**
         * Bundle key under which an UPDATE_SAFETY_CONTACT result carries its ContactEntity.
         */
        const val SAFETY_CONTACT = "safetyContact"

        const val RESULT_DISPATCH_POLICE = 0
        const val RESULT_DISPATCH_FIRE = 1
        const val RESULT_DISPATCH_MEDICAL = 2
        const val RESULT_DISPATCH_BACK = -1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ArloLog.d(TAG, "PersonalSafetyFragment was created! With args: $arguments")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_personal_safety, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Shows the bottom menu again, because fadeOutElements hides it while the alert button is
        // pressed.
        sharedViewModel.setBottomMenuVisibility(true)
        super.onViewCreated(view, savedInstanceState)

        deviceStatusContainer = view.findViewById(R.id.device_status_container)
        deviceStatusText = view.findViewById(R.id.device_status_text)
        deviceErrorContainer = view.findViewById(R.id.device_error_container)
        topBar = view.findViewById(R.id.top_bar)
        // Registers this fragment for onExpand and onCollapse; a collapse rebuilds the contacts
        // sheet.
        bottomSheet?.addBottomSheetListener(this)

        (view.findViewById<View>(R.id.subscription_expired_layout)).visibility = View.GONE

        alertButton = view.findViewById(R.id.alert_button)
        alertButton?.setListener(this)
        // The button starts inactive unless both fine and background location are granted. The
        // lambda given to deactivateButton requests the permissions again.
        if (!isFineLocationPermissionEnabled() || !isBackgroundLocationPermissionEnabled()) {
            alertButton?.deactivateButton {
                requestOSAppropriateLocationPermission()
            }
        }

        // This observer can flip the button again whenever the state changes. AVAILABLE still
        // needs both permissions, OUTSIDE_US offers the cannot-send dialog, and every other state
        // offers the cannot-detect-position dialog.
        sharedViewModel.alarmLocationState.observe(viewLifecycleOwner) { state ->
            when (state) {
                AlarmLocationState.AVAILABLE -> {
                    if (isFineLocationPermissionEnabled() && isBackgroundLocationPermissionEnabled()) {
                        alertButton?.activateButton()
                    } else {
                        alertButton?.deactivateButton {
                            requestOSAppropriateLocationPermission()
                        }
                    }
                }
                AlarmLocationState.OUTSIDE_US -> {
                    alertButton?.deactivateButton {
                        InfoDialogCenter.showHelpCannotBeSendDialog(requireContext())
                    }
                }
                else -> {
                    alertButton?.deactivateButton {
                        InfoDialogCenter.showCannotDetectPositionDialog(requireContext())
                    }
                }
            }
        }
        // Reads the current UI state at click time. Connected, update-required and disconnected
        // all open the device management graph, REMOVE_DEVICE asks for confirmation, and any other
        // state does nothing.
        deviceStatusContainer?.setOnClickListener {
            when (viewModel.safetyUiState.value.bleDeviceConnectionState) {
                BLEDeviceUIState.DEVICE_CONNECTED -> {
                    navigate(PersonalSafetyFragmentDirections.actionPersonalSafetyFragmentToDeviceManagementGraph())
                }

                BLEDeviceUIState.UPDATE_REQUIRED -> {
                    navigate(PersonalSafetyFragmentDirections.actionPersonalSafetyFragmentToDeviceManagementGraph())
                }

                BLEDeviceUIState.DEVICE_DISCONNECTED -> {
                    navigate(PersonalSafetyFragmentDirections.actionPersonalSafetyFragmentToDeviceManagementGraph())
                }

                BLEDeviceUIState.REMOVE_DEVICE -> {
                    Dialog.showGenericPopup(
                        requireContext(),
                        getString(R.string.bluetooth_remove_device_required_title),
                        getString(R.string.bluetooth_remove_device_required_message),
                        getString(R.string.bluetooth_remove_device_required_positive_text),
                        getString(R.string.dialog_cancel),
                        { _, _ ->
                            viewModel.removeBLEDevice()
                            // On confirmation, the stored device is removed, the connection is
                            // stopped and the system Bluetooth settings screen opens.
                            stopConnection()
                            with(Intent()) {
                                action = Settings.ACTION_BLUETOOTH_SETTINGS
                                startActivity(this)
                            }
                        },
                    )
                }

                else -> {}
            }
        }

        //check back button
        manageBackStack()
        // Rebuilds the collapsed contacts sheet on each view creation.
        returnToSafetyContactsFragment()

        // The hint is queued each time until the shownSafetyHint preference becomes true; this
        // code only reads that preference.
        if (!PreferencesRepo.getInstance().shownSafetyHint) {
            ManagedViewDisplayCoordinator.send(
                ManagedEvent.ShowUiEvent(ViewTypeData.SafetyContactsHintData)
            )
        }

        // These listeners use the fragment as lifecycle owner. Registering again for the same key
        // on a later view replaces the earlier listener instead of adding a second one.
        childFragmentManager.setFragmentResultListener(OPEN_SHEET, this) { _, _ ->
            logEvent(SafetyContactsTapped.withSource(EventSource.PersonalSource))
            // OPEN_SHEET logs the tap, then expands the sheet.
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // CLOSE_SHEET hides the keyboard, then collapses the sheet and reinstalls a fresh contacts
        // fragment.
        childFragmentManager.setFragmentResultListener(CLOSE_SHEET, this) { _, _ ->
            hideKeyboard()
            returnToSafetyContactsFragment()
        }
        // Collapses the sheet before asking the display coordinator for the add-contact view.
        childFragmentManager.setFragmentResultListener(ADD_SAFETY_CONTACT, this) { _, _ ->
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.SafetyAddContactData))
        }
        childFragmentManager.setFragmentResultListener(UPDATE_SAFETY_CONTACT, this) { _, bundle ->
            val contact = bundle.getParcelable<ContactEntity>(SAFETY_CONTACT)
            contact?.let {
                val direction = PersonalSafetyFragmentDirections
                    .actionPersonalSafetyFragmentToEditSafetyContactFragment(it)
                navController.navigate(direction)
            }
        }

        // Uses the view lifecycle as owner, unlike the keys above, so this listener is cleared
        // when the view is destroyed.
        childFragmentManager.setFragmentResultListener(RELOAD_ENGAGEMENTS, viewLifecycleOwner) { _, _ ->
            startTrialViewed = true
            viewModel.getSubscriptionFeatures()
            returnToSafetyContactsFragment()
        }

        observeBleDeviceState()

        // A missing argument becomes -1, and a null result from AlarmType.from skips widget
        // handling.
        val alarmType = AlarmType.from(arguments?.getInt("alarmCreationType", -1) ?: -1)
        if (alarmType != null) {
            crateAlarmFromWidget(alarmType)
            // Clearing the arguments makes a recreated view read -1, so the widget alarm is not
            // raised a second time.
            arguments?.clear()
        }

        // The widget's own alarm comes from its create; a check run beside it could answer
        // first with an older (cancelled) alarm of the user and put that over the new one.
        if (alarmType != AlarmType.PERSONAL) sharedViewModel.checkActiveAlarms()
        observeNoAlarmCreated()
        SwrveAnalyticsHelper.triggerEvent("personal_safety_pg")
        addChildFragmentOnAttachListener()
        updateWidgetState()
    }

    /**
     * collectLatest cancels work on an older state when a newer one arrives. Each state that
     * carries a device requests the Bluetooth connect permission before updating the strip.
     */
    private fun observeBleDeviceState() {
        observeBleDeviceStateJob?.cancel()
        observeBleDeviceStateJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.safetyUiState.collectLatest { state ->
                if (state.bleDevice != null) {
                    requestBluetoothConnectPermission()
                }
                setDeviceStatus(state.bleDeviceConnectionState)
            }
        }
    }

    private fun observeNoAlarmCreated() {
        // Runs on the view lifecycle, so the collector ends with the view and each onViewCreated
        // starts a single new one; the alert button access stays null-safe.
        viewLifecycleOwner.lifecycleScope.launch {
            sharedViewModel.alarmUiState
                .debounce(ALARM_STATE_DEBOUNCE_MS)
                .collectLatest { alarmUIState ->
                    if (alarmUIState is AlarmUiState.Empty || alarmUIState is AlarmUiState.Finished) {
                        // Once no alarm is running, or one has finished, the subscription plan
                        // details are fetched again.
                        viewModel.getSubscriptionPlanDetails()
                    }
                    if (alarmUIState is AlarmUiState.Created) {
                        // A created alarm drives the button's full-screen expansion with that
                        // alarm's trigger and entity.
                        alertButton?.expandInnerCircleToFullScreen(
                            alarmUIState.alarmTrigger,
                            alarmUIState.alarm
                        )
                    }
                }
        }
    }

    /**
     * A PERSONAL type raises the alarm at once with the Widget trigger, once permissions allow.
     * Any other type queues a confirm view carrying the type's value. The widget update worker
     * runs in both cases.
     */
    private fun crateAlarmFromWidget(alarmType: AlarmType) {
        when (alarmType) {
            AlarmType.PERSONAL -> createAlarmWithCheckPermission(AlarmTrigger.Widget)
            else -> ManagedViewDisplayCoordinator.send(
                ManagedEvent.ShowUiEvent(
                    ViewTypeData.ConfirmAlarmData(
                        alarmType.value
                    )
                )
            )
        }
        UpdateWidgetWorker.update(requireContext())
    }



    private fun showExpandAnimation() {
        // Padding is zeroed for the expansion; onRelease restores the top padding from a
        // dimension.
        alertButton?.setPadding(0, 0, 0, 0)
        fadeOutElements()
        alertButton?.showExpandAnimation()
    }

    private fun updateWidgetState() {
        // clear widget data
        viewModel.updateWidgetData(WidgetData(null, false))
        // display default widget
        WidgetDataManager.getInstance().updateWidgetData(requireContext())
    }

    /**
     * Added in onViewCreated and removed in onDestroyView, so each view has exactly one
     * registration.
     */
    private fun addChildFragmentOnAttachListener() {
        childFragmentManager.addFragmentOnAttachListener(onChildFragmentAttachListener)
    }

    private fun removeChildFragmentOnAttachListener() {
        childFragmentManager.removeFragmentOnAttachListener(onChildFragmentAttachListener)
    }

    /**
     * On each start the Bluetooth connection is set up, stored devices are loaded, and the BLE
     * service worker is started unless it is already running.
     */
    override fun onStart() {
        super.onStart()
        ArloLog.d(TAG, "PersonalSafety onStart bind to BluetoothService")
        onFragmentStart(requireContext())
        viewModel.getBleDevices()
        if (!StartBLEServiceWorker.isRunning()) {
            StartBLEServiceWorker.start(requireContext())
        }
    }

    /**
     * Mirrors onStart, ending the connection and device observation while the screen is not
     * visible.
     */
    override fun onStop() {
        super.onStop()
        onFragmentStop()
        viewModel.stopObservingBleDevice()
    }

    private fun manageBackStack() {
        // Tied to the view lifecycle, so the dispatcher drops the callback with the view.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //check if global bottomsheet is expanded
                if (bottomSheet?.isSwipeable == true && bottomSheet?.sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    hideKeyboard()
                    bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    returnToSafetyContactsFragment()
                } else {
                    // Disables itself and re-dispatches so the next callback or the default
                    // handling runs. It stays disabled for the rest of this view's life, and
                    // manageBackStack creates a fresh one on the next view.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }

        viewLifecycleOwner.let { requireActivity().onBackPressedDispatcher.addCallback(it, callback) }
    }

    private fun returnToSafetyContactsFragment() {
        // Resets the sheet to swipeable, peek height and collapsed before putting a new
        // SafetyContactsFragment in the container.
        val bottomSheetPeekHeight =
            resources.getDimension(R.dimen.safety_contact_bottom_sheet_peek_height).toInt()
        bottomSheet?.isSwipeable = true
        bottomSheet?.sheetBehavior?.peekHeight = bottomSheetPeekHeight
        bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        childFragmentManager.beginTransaction().apply {
            replace(
                R.id.bottomSheetFragmentContainer,
                SafetyContactsFragment::class.java,
                null,
                "SafetyContactsFragment"
            )
            // commitAllowingStateLoss does not throw when called after state is saved, which can
            // happen from result listeners and sheet callbacks. The replacement may then be
            // missing after a restore.
            commitAllowingStateLoss()
        }
    }

    private fun hideKeyboard() {
        activity?.let { Utils.hideSoftKeyboard(it) }
    }

    /**
     * Maps the device UI state onto the strip. ADD_DEVICE hides the whole strip, and states
     * without a branch leave the views as they are.
     */
    fun setDeviceStatus(newState: BLEDeviceUIState) {
        when (newState) {
            BLEDeviceUIState.DEVICE_CONNECTED -> {
                deviceStatusContainer?.visibility = View.VISIBLE
                deviceStatusText?.visibility = View.VISIBLE
                deviceErrorContainer?.visibility = View.GONE
                // Shows the stored device name, not a name read from the live connection.
                deviceStatusText?.text = PreferencesRepo.getInstance().bleDeviceName
            }

            BLEDeviceUIState.UPDATE_REQUIRED -> {
                deviceStatusContainer?.visibility = View.VISIBLE
                deviceStatusText?.visibility = View.GONE
                deviceErrorContainer?.visibility = View.VISIBLE
            }

            BLEDeviceUIState.DEVICE_DISCONNECTED -> {
                deviceStatusContainer?.visibility = View.VISIBLE
                deviceStatusText?.visibility = View.GONE
                deviceErrorContainer?.visibility = View.VISIBLE
            }

            BLEDeviceUIState.ADD_DEVICE -> {
                deviceStatusContainer?.visibility = View.GONE
            }

            BLEDeviceUIState.REMOVE_DEVICE -> {
                deviceStatusContainer?.visibility = View.VISIBLE
                deviceStatusText?.visibility = View.GONE
                deviceErrorContainer?.visibility = View.VISIBLE
            }

            BLEDeviceUIState.LOOKING_FOR_DEVICE -> {
                deviceStatusContainer?.visibility = View.VISIBLE
                deviceStatusText?.visibility = View.VISIBLE
                deviceErrorContainer?.visibility = View.GONE
                // Runs on every LOOKING_FOR_DEVICE emission. It starts BluetoothService and, on
                // API 31 and above with companion device setup, asks CompanionDeviceManager to
                // watch for the stored device address.
                deviceStatusText?.text = getString(R.string.bluetooth_looking_for_devices)

                val serviceIntent = Intent(requireContext(), BluetoothService::class.java)
                requireContext().startService(serviceIntent)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && requireContext().packageManager.hasSystemFeature(
                        PackageManager.FEATURE_COMPANION_DEVICE_SETUP
                    )
                ) {
                    val deviceManager =
                        requireContext().getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
                    ArloLog.d(TAG, "Observing device: -")
                    deviceManager.startObservingDevicePresence(PreferencesRepo.getInstance().bleDeviceAddress)
                }

                if (!StartBLEServiceWorker.isRunning()) {
                    StartBLEServiceWorker.start(requireContext())
                }
            }

            else -> {}
        }
    }

    /**
     * Clears the status views and dismisses the snackbar. The child attach listener is removed so
     * a later view does not register it twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ArloLog.d(TAG, "onDestroyView")
        removeChildFragmentOnAttachListener()
        isAlertButtonTriggered = false
        deviceStatusContainer = null
        deviceStatusText = null
        deviceErrorContainer = null
        snackbar?.dismiss()
    }

    override fun createViewModel() {
        // Scoped to this fragment and built through the base factory, unlike the activity-scoped
        // shared view model.
        viewModel = ViewModelProvider(this, provideBaseViewModelFactory()).get(PersonalSafetyViewModel::class.java)
    }

    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        // Request code 101 goes to location handling and 110 to Bluetooth handling; any other code
        // is ignored.
        when (permission) {
            101 -> handleLocationPermission(isGranted)
            110 -> handleBluetoothPermission(isGranted)
        }
    }

    /**
     * When denied, the standard denial handling runs and an armed press is unwound through
     * onRelease. When granted, the button is activated and an armed press goes on to create the
     * alarm.
     */
    private fun handleLocationPermission(isGranted: Boolean) {
        ArloLog.d(TAG, "location permission result $isGranted")
        if (!isGranted) {
            locationPermissionDenied()
            if (isAlertButtonTriggered) {
                onRelease()
            }
        } else {
            alertButton?.activateButton()
            if (isAlertButtonTriggered) {
                createAlarm()
            }
        }
    }

    private fun handleBluetoothPermission(isGranted: Boolean) {
        ArloLog.d(TAG, "bluetooth connect permission result $isGranted")
        if (!isGranted) {
            // If the system would show a rationale, a warning snackbar explains the need.
            // Otherwise the coordinator shows the enable-Bluetooth view. A grant refreshes the
            // connection instead.
            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                showWarningSnackbar(getString(R.string.permission_required_bluetooth_connect))
            } else {
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.ShowUiEvent(ViewTypeData.EnableBluetoothData)
                )
            }
        } else {
            refreshConnection()
        }
    }

    private fun fadeOutElements() {
        AnimationUtil.fadeOut(topBar, DURATION_SECOND_IN_MILLIS)
        AnimationUtil.fadeOut(bottomSheet, DURATION_SECOND_IN_MILLIS)
        // The device strip is faded only when visible, so a hidden strip is never brought into an
        // animation.
        if (deviceStatusContainer?.visibility == View.VISIBLE) {
            AnimationUtil.fadeOut(deviceStatusContainer, DURATION_SECOND_IN_MILLIS)
        }

        sharedViewModel.setBottomMenuVisibility(false)
    }

    override fun onPress() {
        showExpandAnimation()
    }

    /**
     * Reverses fadeOutElements. The bottom menu animates back only while the fragment is visible,
     * and the armed flag is cleared, so a later permission result will not create an alarm.
     */
    override fun onRelease() {
        AnimationUtil.fadeIn(topBar, DURATION_SECOND_IN_MILLIS)
        AnimationUtil.fadeIn(bottomSheet, DURATION_SECOND_IN_MILLIS)
        if (deviceStatusContainer?.visibility == View.VISIBLE) {
            AnimationUtil.fadeIn(deviceStatusContainer, DURATION_SECOND_IN_MILLIS)
        }
        if (isVisible) {
            sharedViewModel.setBottomMenuAnimate(true)
        }
        alertButton?.setPadding(
            0,
            requireContext().resources.getDimension(R.dimen.personal_safety_button_top_padding)
                .toInt(),
            0,
            0
        )
        isAlertButtonTriggered = false
    }

    override fun onTriggered() {
        ArloLog.d(TAG, "onTriggered")
        isAlertButtonTriggered = true
    }

    override fun onTriggerRelease() {
        ArloLog.d(TAG, "onTriggerRelease")
        createAlarm()
    }

    /**
     * Defaults to the AppButton trigger with an UNKNOWN service type, and refreshes the widget
     * before the alarm request.
     */
    private fun createAlarm(alarmTrigger: AlarmTrigger = AlarmTrigger.AppButton) {
        UpdateWidgetWorker.update(requireContext())
        sharedViewModel.createEmergencyAlarmTriggeredByPerson(
            ServiceType.UNKNOWN,
            alarmTrigger = alarmTrigger
        )
    }

    private fun createAlarmWithCheckPermission(alarmTrigger: AlarmTrigger) {
        // When a permission is missing this only requests it and creates no alarm.
        // isAlertButtonTriggered is not set on this path, so a later grant only reactivates the
        // button.
        if (!isBackgroundLocationPermissionEnabled() || !isFineLocationPermissionEnabled()) {
            requestOSAppropriateLocationPermission()
        } else {
            showExpandAnimation()
            viewModel.sendWidgetAnalytics()
            createAlarm(alarmTrigger)
        }
    }

    override fun onFullScreenAnimate(alarmTrigger: AlarmTrigger, activeAlarmEntity: ActiveAlarmEntity) {
        // Passes the trigger and the alarm id on to the PIN entry screen.
        val direction = PersonalSafetyFragmentDirections.actionPersonalSafetyFragmentToEnterPinFragment(
            alarmSource = alarmTrigger,
            alarmId = activeAlarmEntity.alarmId
        )
        navigate(direction)
    }

    override fun onExpand() {
        ArloLog.d(TAG, "onExpand")
    }

    override fun onCollapse() {
        ArloLog.d(TAG, "onCollapse")
        // Every collapse rebuilds the contacts fragment, which resets the sheet's swipeable state
        // and peek height.
        returnToSafetyContactsFragment()
    }
}
