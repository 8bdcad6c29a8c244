/*
 * Lets the user rename the connected Bluetooth device. The field is prefilled with the name stored
 * in PreferencesRepo, and input is limited to letters, digits and spaces, capped at eight
 * characters. The save button passes the trimmed name to setDeviceName. When the view model's
 * deviceReady event fires, the screen publishes the "setNameSuccess" fragment result and pops
 * back. Event collection starts in onViewCreated and stops in onDestroyView, while onStart and
 * onStop forward to the delegated connection lifecycle.
 */
package com.lansalor.safe.dashboard.deviceName

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig

class DeviceNameFragment: BaseFragment<DeviceNameViewModel>(), BluetoothConnectionAware by BluetoothConnectionAwareImpl() {

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(
            R.layout.fragment_device_name,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton = view.findViewById<ImageView>(R.id.device_name_back)
        val deviceNameField = view.findViewById<EditText>(R.id.device_name_field)
        val setDeviceNameButton = view.findViewById<Button>(R.id.device_name_save)

        backButton.setOnClickListener {
            navController.popBackStack()
        }
        deviceNameField.setText(PreferencesRepo.getInstance().bleDeviceName)
        // Strips disallowed characters while typing and caps the name length
        deviceNameField.setFilters(arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val filteredChars = source?.subSequence(start, end)
            // An InputFilter returns the text to insert in place of source[start, end), and this
            // one returns the stripped copy. Pasting "ab-c!" therefore inserts "abc" and shows the
            // invalid-character toast once for the whole paste.
            if (filteredChars != null && filteredChars.contains(Regex(INVALID_CHAR_REGEX))) {
                showInvalidCharacterMessage()
            }
            filteredChars?.replace(Regex(INVALID_CHAR_REGEX),"")
        }, InputFilter.LengthFilter(NAME_MAX_LENGTH))
        )
        setDeviceNameButton.setOnClickListener {
            // Trimming makes an all-space entry such as "   " count as empty, so it gets the
            // required-name toast, while inner spaces as in "My Safe" are kept.
            val deviceName = deviceNameField.text.toString().trim()
            if (deviceName.isNotEmpty()) {
                setDeviceName(deviceName)
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.error_device_name_required),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Paired with unsubscribeFromEvents in onDestroyView, so each view instance runs its own
        // collection job and a destroyed view stops receiving events.
        viewModel.subscribeToEvents()
        viewModel.deviceReady.observe(viewLifecycleOwner) {
            // The bundle is empty, so the listener registered under this key learns of success
            // only from the result arriving.
            setFragmentResult("setNameSuccess", bundleOf())
            navController.popBackStack()
        }
    }

    private fun showInvalidCharacterMessage() {
        Toast.makeText(
            requireContext(),
            getString(R.string.error_device_name_invalid_char),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onStart() {
        super.onStart()
        // Forwarded to the delegated BluetoothConnectionAwareImpl, with onFragmentStop in onStop
        // as its counterpart.
        onFragmentStart(requireContext())
    }

    override fun onStop() {
        super.onStop()
        onFragmentStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.unsubscribeFromEvents()
    }

    override fun createViewModel() {
        // Uses the provider's default factory, which relies on DeviceNameViewModel having a
        // no-argument constructor.
        viewModel = ViewModelProvider(this)[DeviceNameViewModel::class.java]
    }

    companion object {
        /**
         * Matches any character outside ASCII letters, digits and space, and is used both to
         * detect and to remove such characters.
         */
        private const val INVALID_CHAR_REGEX = "[^A-Za-z0-9 ]"
        private const val NAME_MAX_LENGTH = 8
    }
}
