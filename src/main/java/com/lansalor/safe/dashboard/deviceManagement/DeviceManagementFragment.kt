/*
 * Shows the settings screen for the paired Bluetooth device: its stored name, battery level and
 * connection status, plus entries that open the rename, info and reset screens, an external
 * support page and a mute-notifications picker. onViewCreated wires the clicks and seeds the name
 * and battery from PreferencesRepo. It then subscribes the view model and observes its battery and
 * connection LiveData, which drive setBatteryLevel, hideBatteryLevel and setDeviceStatus. The view
 * references kept as fields let those callbacks reach the layout. onDestroyView dismisses any open
 * snackbar and unsubscribes the view model, pairing with the subscribe call.
 */
package com.lansalor.safe.dashboard.deviceManagement

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.google.android.material.snackbar.Snackbar

class DeviceManagementFragment : BaseFragment<DeviceManagementViewModel>() {

    /**
     * Built lazily on first access, and hides the bottom navigation bar while this screen is
     * shown.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /**
     * Holds the mute snackbar so onDestroyView can dismiss it if it is still open when the view
     * goes away.
     */
    private var snackbar: Snackbar? = null

    /**
     * Looked up in onViewCreated and written through safe calls by the battery and status setters,
     * which the LiveData observers invoke.
     */
    private var batteryValueText: TextView? = null
    private var batteryImage: ImageView? = null
    private var statusValueText: TextView? = null
    private var statusErrorContainer: View? = null

    companion object {
        /**
         * Result key that the name-editing screen sets; when a result arrives under it, the name
         * is re-read from PreferencesRepo and the result bundle itself is ignored.
         */
        const val SET_NAME_SUCCESS = "setNameSuccess"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButton = view.findViewById<ImageView>(R.id.device_management_close)
        val nameField = view.findViewById<View>(R.id.device_management_name_field)
        val nameValue = view.findViewById<TextView>(R.id.device_management_name_value)
        val muteNotifications = view.findViewById<View>(R.id.device_management_mute_notifications)
        val deviceInfo = view.findViewById<View>(R.id.device_management_device_info)
        val support = view.findViewById<View>(R.id.device_management_support)
        val removeDevice = view.findViewById<TextView>(R.id.device_management_remove_device)

        closeButton.setOnClickListener { navController.popBackStack() }
        nameValue.text = PreferencesRepo.instance.bleDeviceName
        nameField.setOnClickListener {
            navController.navigate(
                DeviceManagementFragmentDirections
                    .actionDeviceManagementFragmentToDeviceNameFragment()
            )
        }
        muteNotifications.setOnClickListener {
            showMuteNotificationsSnackBar()
        }
        deviceInfo.setOnClickListener {
            navController.navigate(
                DeviceManagementFragmentDirections
                    .actionDeviceManagementFragmentToDeviceInfoFragment()
            )
        }
        support.setOnClickListener {
            // Opens the support URL from string resources with an ACTION_VIEW intent, leaving it
            // to another app to display.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.arlo_button_faq_support_url))
                )
            )
        }
        removeDevice.setOnClickListener {
            navController.navigate(
                DeviceManagementFragmentDirections
                    .actionDeviceManagementFragmentToResetDeviceFragment()
            )
        }

        batteryImage = view.findViewById(R.id.device_management_battery_image)
        batteryValueText = view.findViewById(R.id.device_management_battery_value)
        statusValueText = view.findViewById(R.id.device_management_status_value)
        statusErrorContainer = view.findViewById(R.id.device_management_status_error_container)
        // Seeds the battery display from the stored level before any LiveData value arrives.
        setBatteryLevel(PreferencesRepo.instance.bleBatteryLevel)

        setFragmentResultListener(SET_NAME_SUCCESS){ _, _ ->
            nameValue.text = PreferencesRepo.instance.bleDeviceName
        }

        // Paired with unsubscribeFromEvents in onDestroyView, so each created view subscribes once
        // and releases the subscription when destroyed.
        viewModel.subscribeToEvents()
        viewModel.batteryLevel.observe(viewLifecycleOwner) {
            setBatteryLevel(it)
        }
        // On connect, the battery view is rebuilt from the stored level rather than a fresh
        // reading; any other state replaces it with the unknown label. The status row is updated
        // in both cases.
        viewModel.connectionState.observe(viewLifecycleOwner) { newState ->
            if (newState == BLEDeviceState.DEVICE_CONNECTED) {
                setBatteryLevel(PreferencesRepo.instance.bleBatteryLevel)
            } else {
                hideBatteryLevel()
            }

            setDeviceStatus(newState)
        }
    }

    private fun setDeviceStatus(newState: BLEDeviceState) {
        // Connected shows the connected label; UPDATE_REQUIRED and DEVICE_DISCONNECTED swap the
        // text for the error container; every other state shows the looking-for-devices label.
        when (newState) {
            BLEDeviceState.DEVICE_CONNECTED -> {
                statusValueText?.visibility = View.VISIBLE
                statusErrorContainer?.visibility = View.GONE
                statusValueText?.text = getString(R.string.device_management_status_connected)
            }
            BLEDeviceState.UPDATE_REQUIRED, BLEDeviceState.DEVICE_DISCONNECTED -> {
                statusValueText?.visibility = View.GONE
                statusErrorContainer?.visibility = View.VISIBLE
            }
            else -> {
                statusValueText?.visibility = View.VISIBLE
                statusErrorContainer?.visibility = View.GONE
                statusValueText?.text = getString(R.string.bluetooth_looking_for_devices)
            }
        }
    }

    private fun showMuteNotificationsSnackBar() {
        val containerView = view ?: return

        // LENGTH_INDEFINITE keeps the snackbar on screen until one of the four buttons or
        // onDestroyView dismisses it.
        val snackbar = Snackbar.make(containerView, "", Snackbar.LENGTH_INDEFINITE)
        val snackbarView = layoutInflater.inflate(R.layout.snackbar_mute_notifications, null)

        val muteAnHour =
            snackbarView.findViewById<TextView>(R.id.snackbar_mute_notifications_mute_an_hour)
        val muteThreeHours =
            snackbarView.findViewById<TextView>(R.id.snackbar_mute_notifications_mute_three_hours)
        val muteADay =
            snackbarView.findViewById<TextView>(R.id.snackbar_mute_notifications_mute_a_day)
        val cancel = snackbarView.findViewById<TextView>(R.id.snackbar_mute_notifications_cancel)

        muteAnHour.setOnClickListener {
            // mutedUntil is an absolute time in epoch milliseconds: now plus the chosen span. For
            // example, a tap at 1,000,000 gives 3,601,000 for one hour (3,600,000 ms); the other
            // buttons add three hours and 24 hours the same way.
            PreferencesRepo.instance.mutedUntil = System.currentTimeMillis() + 3600000
            snackbar.dismiss()
        }
        muteThreeHours.setOnClickListener {
            PreferencesRepo.instance.mutedUntil = System.currentTimeMillis() + 10800000
            snackbar.dismiss()
        }
        muteADay.setOnClickListener {
            PreferencesRepo.instance.mutedUntil = System.currentTimeMillis() + 86400000
            snackbar.dismiss()
        }
        cancel.setOnClickListener {
            snackbar.dismiss()
        }

        // A transparent background and zero padding let the inflated layout fill the snackbar
        // container without the default styling showing around it.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        (snackbar.view as Snackbar.SnackbarLayout).apply {
            setPadding(0, 0, 0, 0)
            // Index 0 places the custom layout before the snackbar's built-in children.
            addView(snackbarView, 0)
        }

        this.snackbar = snackbar
        snackbar.show()
    }

    /**
     * Only the exact values 100 and 200 pick the medium and high images, with the text hidden. Any
     * other value, such as 50 or 0, shows the low image plus the replace-battery message in the
     * error colour.
     */
    private fun setBatteryLevel(batteryLevel: Int) {
        when (batteryLevel) {
            100 -> {
                batteryImage?.visibility = View.VISIBLE
                batteryValueText?.visibility = View.GONE
                batteryImage?.setImageResource(R.drawable.battery_med)
            }
            200 -> {
                batteryImage?.visibility = View.VISIBLE
                batteryValueText?.visibility = View.GONE
                batteryImage?.setImageResource(R.drawable.battery_high)
            }
            else -> {
                batteryImage?.visibility = View.VISIBLE
                batteryValueText?.visibility = View.VISIBLE
                batteryValueText?.setTextColor(requireContext().getColor(R.color.device_error_text_color))
                batteryImage?.setImageResource(R.drawable.battery_low)
                batteryValueText?.text = getString(R.string.device_management_replace_battery)
            }
        }
    }

    /**
     * Used whenever the device is not connected: the image is hidden, and the text row reads the
     * unknown-battery label in the clickable colour.
     */
    private fun hideBatteryLevel() {
        batteryImage?.visibility = View.GONE
        batteryValueText?.visibility = View.VISIBLE
        batteryValueText?.setTextColor(requireContext().getColor(R.color.clickable_text_color))
        batteryValueText?.text = getString(R.string.device_management_battery_unknown)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses a snackbar left open so it does not outlive the view it was attached to.
        snackbar?.dismiss()
        snackbar = null
        batteryValueText = null
        statusValueText = null
        viewModel.unsubscribeFromEvents()
    }

    override fun createViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment, so it is kept across
        // configuration changes while the fragment lives.
        viewModel = ViewModelProvider(this).get(DeviceManagementViewModel::class.java)
    }
}
