/*
 * Shows stored device details and offers a way into the firmware update flow. The serial and
 * firmware version are read from PreferencesRepo when the view is created. The fragment then
 * observes the view model's fwUpdateInfo and asks it to fetch firmware metadata. When a non-empty
 * update path arrives, the version text is swapped for an error container and the pair is kept in
 * fwUpdateInfo, which arms the firmware row's click handler. That handler opens the update flow
 * only if Bluetooth is on and otherwise shows a Bluetooth-off popup.
 */
package com.lansalor.safe.deviceInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.isBluetoothEnabled

class DeviceInfoFragment : BaseFragment<DeviceInfoViewModel>() {
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[DeviceInfoViewModel::class.java]
    }

    /**
     * First is the update file path and second the MD5 sum, as passed to the firmware update
     * navigation; it stays null until an update is reported, so taps on the firmware row do
     * nothing before then.
     */
    private var fwUpdateInfo: Pair<String, String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.device_info_back).let {
            it.setOnClickListener {
                navController.popBackStack()
            }
        }

        view.findViewById<View>(R.id.device_info_how_to).let {
            it.setOnClickListener { 
                navController.navigate(DeviceInfoFragmentDirections.actionDeviceInfoFragmentToDeviceHowItWorks(fromDeviceInfo = true))
            }
        }

        view.findViewById<TextView>(R.id.device_info_serial_value).let {
            it.text = PreferencesRepo.getInstance().bleDeviceSn
        }

        val firmware = view.findViewById<View>(R.id.device_info_firmware)
        val firmwareValue = view.findViewById<TextView>(R.id.device_info_firmware_value)
        val firmwareErrorContainer = view.findViewById<View>(R.id.device_info_firmware_error_container)
        firmwareValue.text = PreferencesRepo.getInstance().bleDeviceFw
        firmware.setOnClickListener {
            val info = fwUpdateInfo ?: return@setOnClickListener
            if(isBluetoothEnabled()) {
                // Navigation happens only in the positive-button callback, after the user confirms
                // the popup.
                Dialog.showGenericPopup(
                    requireContext(),
                    getString(R.string.bluetooth_firmware_update_required_title),
                    getString(R.string.bluetooth_firmware_update_required_message),
                    getString(R.string.dialog_okay),
                    null,
                    { _, _  ->
                        navController.navigate(DeviceInfoFragmentDirections.actionDeviceInfoFragmentToFirmwareUpdateGraph(
                            fromPairingScreen = false,
                            updateFilePath = info.first,
                            md5Sum =  info.second),
                        )
                    }
                )
            } else {
                Dialog.showGenericPopup(
                    requireContext(),
                    getString(R.string.bluetooth_firmware_update_bluetooth_off_title),
                    getString(R.string.bluetooth_firmware_update_bluetooth_off_error_message),
                    getString(R.string.dialog_okay)
                )
            }
        }

        // A pair with an empty first value is ignored, so the version text stays visible; once the
        // error container is shown, nothing here switches back to the version view.
        viewModel.fwUpdateInfo.observe(viewLifecycleOwner) {
            if (it.first.isNotEmpty()) {
                firmwareValue.visibility = View.GONE
                firmwareErrorContainer.visibility = View.VISIBLE
                fwUpdateInfo = it
            }
        }

        view.findViewById<View>(R.id.device_info_regulatory).setOnClickListener {
            navController.navigate(DeviceInfoFragmentDirections.actionDeviceInfoFragmentToRegulatoryFragment())
        }

        // Triggered last, once the observer above is in place to receive the result.
        viewModel.getFirmwareMetadata()
    }
}
