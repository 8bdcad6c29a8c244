/*
 * Shows the signed-in user's profile screen, with their name, phone number and the state of a
 * paired Bluetooth device, plus entry points to account, contact, place, PIN, help, policy and
 * device screens. onViewCreated binds the views, wires the taps to navigation actions and observes
 * the activity-scoped view model's user and connectionState data. onResume reloads the user after
 * an account-page edit and refreshes the Bluetooth devices. The Bluetooth tap's permission result
 * comes back through performPermissionResultAction. onStart and onStop bracket the visible
 * lifetime with the delegated connection calls.
 */
package com.lansalor.safe.dashboard.userProfile

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.onPageLoadedCallback
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.PlacesTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.utils.ArloServiceLink
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.bluetooth.BLEDeviceUIState
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.logger.LogCatUtils
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.gallevo.sdk.Gallevo
import java.util.Locale

/**
 * Bluetooth connection handling comes from a BluetoothConnectionAwareImpl delegate;
 * stopConnection, onFragmentStart and onFragmentStop used below resolve to it.
 */
class UserProfileFragment : PermissionsFragment<UserProfileViewModel>(), BluetoothConnectionAware by BluetoothConnectionAwareImpl() {
    /**
     * Set by the account page's complete callback and read once by onResume to force a fresh user
     * fetch; it is a plain field, so it does not survive the fragment being recreated.
     */
    var resumingAfterEdit: Boolean = false

    /**
     * Kept as fields because setDeviceStatus runs from an observer; they are cleared in
     * onDestroyView, which is why every use goes through a safe call.
     */
    private var deviceStatusText: TextView? = null
    private var deviceErrorContainer: View? = null

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /**
     * Filled from the observed user, so it is only as current as the last emission; the phone tap
     * reads it at click time.
     */
    var phonenumber: String? = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nameField = view.findViewById<View>(R.id.user_profile_details_container)
        val nameInitial = view.findViewById<TextView>(R.id.user_profile_initial)
        val userFullName = view.findViewById<TextView>(R.id.user_profile_name)
        val closeButton = view.findViewById<ImageView>(R.id.user_profile_close)
        val subscriptionInfo = view.findViewById<TextView>(R.id.user_profile_subscription)
        val safetyContacts = view.findViewById<TextView>(R.id.user_profile_safety_contacts)
        val managePlaces = view.findViewById<TextView>(R.id.user_profile_manage_places)
        val arloDevice = view.findViewById<TextView>(R.id.user_profile_arlo_device)
        val help = view.findViewById<TextView>(R.id.user_profile_support)
        val privacyPolicy = view.findViewById<TextView>(R.id.user_profile_privacy_policy)
        val about = view.findViewById<TextView>(R.id.user_profile_about)
        val safetyPin = view.findViewById<TextView>(R.id.user_profile_safety_pin)
        val phone = view.findViewById<TextView>(R.id.user_profile_phone_number)
        val deleteAccount = view.findViewById<TextView>(R.id.user_profile_delete_account)
        deviceStatusText = view.findViewById<TextView>(R.id.user_profile_device_status)
        deviceErrorContainer = view.findViewById<View>(R.id.user_profile_device_error_container)

        // Opens the shared account-management page; only a successful load marks the fragment for
        // a forced user refresh on the next resume, while an error is just logged.
        nameField.setOnClickListener {
            ArloLog.d(TAG, "nameField clicked")
            val accountManager = CommonAccountManager.getInstance()
            accountManager.initAccountManagement(requireActivity(), object : onPageLoadedCallback {
                override fun complete() {
                    ArloLog.d(TAG, "onPageLoadedCallback complete")
                    resumingAfterEdit = true
                }

                override fun error(errorMessage: String?) {
                    ArloLog.d(TAG, "onPageLoadedCallback error: $errorMessage")
                }
            })
        }

        closeButton.setOnClickListener { closeFragment() }

        deleteAccount.setOnClickListener {
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToDeleteAccountFragment())
        }
        subscriptionInfo.setOnClickListener {
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToSubscriptionInfoFragment())
        }
        safetyContacts.setOnClickListener {
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToSafetyContactFragment(isInStandaloneFragment = true))
        }
        managePlaces.setOnClickListener {
            logEvent(PlacesTapped.withSource(EventSource.UserProfileSource))
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToManagePlacesGraph())
        }
        // The action depends on the device state at tap time: no device or still searching asks
        // for the connect permission, a known device opens device management, and a device that
        // must be removed asks for confirmation first. Any other state, including null, does
        // nothing.
        arloDevice.setOnClickListener {
            when (viewModel.connectionState.value) {
                BLEDeviceUIState.ADD_DEVICE,
                BLEDeviceUIState.LOOKING_FOR_DEVICE -> {
                    requestBluetoothConnectPermission()
                }

                BLEDeviceUIState.DEVICE_CONNECTED,
                BLEDeviceUIState.UPDATE_REQUIRED,
                BLEDeviceUIState.DEVICE_DISCONNECTED -> {
                    navigate(UserProfileFragmentDirections.actionUserProfileFragmentToDeviceManagementGraph())
                }

                BLEDeviceUIState.REMOVE_DEVICE -> {
                    // On confirm, the device is removed in the view model, the delegated
                    // connection is stopped and the system Bluetooth settings screen opens, in
                    // that order. Cancel leaves everything unchanged.
                    Dialog.showGenericPopup(
                        requireContext(),
                        getString(R.string.bluetooth_remove_device_required_title),
                        getString(R.string.bluetooth_remove_device_required_message),
                        getString(R.string.bluetooth_remove_device_required_positive_text),
                        getString(R.string.dialog_cancel),
                        { _, _ ->
                            viewModel.removeBLEDevice()
                            stopConnection()
                            val intent = Intent()
                            intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                            startActivity(intent)
                        }
                    )
                }

                else -> {}
            }
        }
        safetyPin.setOnClickListener {
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToEditPinFragment())
        }
        phone.setOnClickListener {
            // The length check keeps substring(1) from returning an empty string. The first
            // character is dropped before digit filtering, so "+4420" becomes "4420". A null or
            // one-character number makes the tap do nothing.
            if(!phonenumber.isNullOrEmpty() && phonenumber!!.length > 1) {
                val phoneNumberDigitsOnly = Utils.toPhoneDigitsOnly(phonenumber!!.substring(1))
                navigate(UserProfileFragmentDirections.actionUserProfileFragmentToPhoneRegistrationGraph(phoneNumberDigitsOnly, isEditMode = true))
            }
        }
        help.setOnClickListener {
            navigate((UserProfileFragmentDirections.actionUserProfileFragmentToHelpCenter()))
        }
        privacyPolicy.setOnClickListener {
            val browser = Intent(Intent.ACTION_VIEW)
            // Adds the current time in milliseconds as parameter "t", so each tap builds a
            // different URL.
            val url: String = ArloServiceLink.buildUri(
                "https://my.service.example/hmsweb/",
                "policy",
                mapOf("t" to System.currentTimeMillis().toString()),
            ).toString()
            browser.setData(Uri.parse(url))
            startActivity(browser)
        }
        about.setOnClickListener {
            navigate(UserProfileFragmentDirections.actionUserProfileFragmentToAboutFragment())
        }

        // Tapping the logo shares the logcat file and uploads the driving SDK's debug data
        val logo = view.findViewById<ImageView>(R.id.user_profile_arlo_logo)
        logo.setOnClickListener {
            val logCatUtils = LogCatUtils()
            logCatUtils.shareLogCatFile(requireActivity())
            Gallevo.uploadAllDebugDataAndLogs(requireContext())
        }

        // Forced visible here whatever the layout sets.
        arloDevice.visibility = View.VISIBLE

        // Fetching before observing is harmless, because LiveData delivers the latest value to the
        // observer once the view lifecycle is started.
        viewModel.getUserInfo()

        viewModel.user.observe(
            viewLifecycleOwner
        ) {
            // The initial uses the root locale while the full name below uses the default locale.
            // A first name "anna" with last name "lee" gives "A" and "Anna Lee". An empty first
            // name gives an empty initial and " Lee".
            nameInitial.text = it.firstName.take(1).uppercase(Locale.ROOT)
            val firstName = if (it.firstName.isNullOrEmpty()) ""
                else it.firstName[0].titlecase(Locale.getDefault()) + it.firstName.substring(1)
            val lastName = if (it.lastName.isNullOrEmpty()) ""
                else it.lastName[0].titlecase(Locale.getDefault()) + it.lastName.substring(1)
            userFullName.text = firstName + " " + lastName

            phonenumber = it.phoneNumber
        }

        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume with
        // the latest state when a new view is created.
        viewModel.connectionState.observe(viewLifecycleOwner)
        {
            setDeviceStatus(it)
        }

        SwrveAnalyticsHelper.triggerEvent("personal_info_pg")

        handleBackPress()
    }

    /**
     * Used by both the close button and the back callback, so both leave the screen the same way.
     */
    private fun closeFragment() {
        navController.navigateUp()
   }

    /**
     * The three error states hide the status text and show the error container without changing
     * the text. The connected state shows the device name stored in preferences rather than a
     * string resource.
     */
    private fun setDeviceStatus(newState: BLEDeviceUIState) {
        when(newState) {
            BLEDeviceUIState.ADD_DEVICE -> {
                deviceStatusText?.isVisible = true
                deviceErrorContainer?.isVisible = false
                deviceStatusText?.text = getString(R.string.bluetooth_add_a_device)
            }
            BLEDeviceUIState.LOOKING_FOR_DEVICE -> {
                deviceStatusText?.isVisible = true
                deviceErrorContainer?.isVisible = false
                deviceStatusText?.text = getString(R.string.bluetooth_looking_for_devices)
            }
            BLEDeviceUIState.DEVICE_CONNECTED -> {
                deviceStatusText?.isVisible = true
                deviceErrorContainer?.isVisible = false
                deviceStatusText?.text = PreferencesRepo.getInstance().bleDeviceName
            }
            BLEDeviceUIState.DEVICE_DISCONNECTED,
            BLEDeviceUIState.UPDATE_REQUIRED,
            BLEDeviceUIState.REMOVE_DEVICE -> {
                deviceStatusText?.isVisible = false
                deviceErrorContainer?.isVisible = true
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        deviceStatusText = null
        deviceErrorContainer = null
    }

    /**
     * Only request code 110 is handled. A grant opens provisioning. A denial shows a snackbar when
     * the system would show a rationale for BLUETOOTH_CONNECT, and otherwise asks the popup
     * coordinator to show its enable-Bluetooth view.
     */
    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        when (permission){
            110 -> {
                if(!isGranted) {
                    if(shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)){
                        showWarningSnackbar(getString(R.string.permission_required_bluetooth_connect))
                    }
                    else {
                        ManagedViewDisplayCoordinator.send(
                            ManagedEvent.ShowUiEvent(ViewTypeData.EnableBluetoothData)
                        )
                    }
                } else {
                    navigate(UserProfileFragmentDirections.actionUserProfileFragmentToProvisioning())
                }
            }
        }
    }

    /**
     * The view model is scoped to the activity, so its user and connection state outlive this
     * fragment and are shared with other fragments of the same activity.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        onFragmentStart(requireContext())
    }

    /**
     * The forced user fetch runs once per account-page edit because the flag is cleared right
     * away. The device list is refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (resumingAfterEdit) {
            viewModel.getUserInfo(isForceUserUpdate = true)
            resumingAfterEdit = false
        }

        viewModel.getBleDevices()
    }

    override fun onStop() {
        super.onStop()
        onFragmentStop()
    }

    /**
     * The callback is registered on each onViewCreated with the view lifecycle owner, so it is
     * removed along with the view and does not pile up across view recreations.
     */
    private fun handleBackPress() {
        val callBack = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeFragment()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callBack)
    }
}
