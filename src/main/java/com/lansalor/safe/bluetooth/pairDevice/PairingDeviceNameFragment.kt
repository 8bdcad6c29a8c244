/*
 * Lets the user give a paired Bluetooth device a name, then sends them on to the firmware update
 * flow. The text field starts with the stored name from PreferencesRepo. An input filter strips
 * anything but letters, digits and spaces, and the field is capped at eight characters. Save
 * submits the trimmed name. View-model events are subscribed in onViewCreated and released in
 * onDestroyView, and back presses are swallowed while the view exists, so the screen is left only
 * through navigation.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.lansalor.ble.service.connection.BluetoothConnectionAware
import com.lansalor.ble.service.connection.BluetoothConnectionAwareImpl
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.user.subscription.SetTrialStartViewedUseCase
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.ui.BottomSheetLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The Bluetooth connection hooks come from the BluetoothConnectionAwareImpl delegate, and onStart
 * and onStop drive them.
 */
class PairingDeviceNameFragment : BaseFragment<PairDeviceViewModel>(),
    BluetoothConnectionAware by BluetoothConnectionAwareImpl() {
    /**
     * This is null until onViewCreated finds the sheet, and it is kept so the fragment-result
     * listener can collapse it.
     */
    private var bottomSheet: BottomSheetLayout? = null
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    companion object {
        /**
         * The LengthFilter enforces this limit and runs after the character filter, so stripped
         * characters never count toward the eight.
         */
        private const val NAME_MAX_LENGTH = 8

        /**
         * Regex matching the characters that are not allowed in a device name
         * */
        private const val INVALID_CHAR_REGEX = "[^A-Za-z0-9 ]"
    }

    /**
     * The callback is tied to viewLifecycleOwner and enabled, and its empty handler consumes back
     * presses instead of popping this screen.
     */
    private fun disableOnBackPress() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pairing_device_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fieldText: EditText = view.findViewById(R.id.pairing_device_name_field)
        val buttonSave: Button = view.findViewById(R.id.pairing_device_name_save)
        bottomSheet = view.findViewById(R.id.bottomSheet)
        // The field is prefilled with the previously stored device name.
        fieldText.setText(PreferencesRepo.instance.bleDeviceName)
        fieldText.filters = arrayOf(
            object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // Only the inserted range from start to end is examined. For example, pasting
                    // "ab#c" returns "abc" and shows the invalid-character toast once. A null
                    // source returns null, which leaves the edit as typed.
                    val sourceToProcess = source?.subSequence(start, end)
                    sourceToProcess?.contains(INVALID_CHAR_REGEX.toRegex())?.let {
                        if (it) {
                            showInvalidCharacterMessage()
                        }
                    }

                    return sourceToProcess?.replace(INVALID_CHAR_REGEX.toRegex(), "")
                }
            },
            InputFilter.LengthFilter(NAME_MAX_LENGTH)
        )
        buttonSave.setOnClickListener {
            // Trimming means a name of only spaces, such as "   ", becomes empty and shows the
            // required-name toast instead of being saved.
            val name = fieldText.text.toString().trim()
            if (name.isNotEmpty()) {
                setDeviceName(name)
            } else {
                Toast.makeText(
                    requireContext(), getString(R.string.error_device_name_required), Toast.LENGTH_LONG
                ).show()
            }
        }
        disableOnBackPress()
        // This is paired with unsubscribeFromEvents in onDestroyView, so each view instance holds
        // one subscription.
        viewModel.subscribeToEvents()
        // Once the device is ready, hiding Save stops any further name submissions from this view.
        viewModel.deviceReady.observe(viewLifecycleOwner) {
            buttonSave.isVisible = false
            val featuresResponse = viewModel.getSubscriptionFeatures()
        }
        // Each emission navigates onward, and a true value also announces the trial.
        viewModel.bleTrialPlanStarted.observe(viewLifecycleOwner) {
            checkBleTrialPlan(it)
        }
        // A result under "reloadEngagements" collapses the bottom sheet first and then opens the
        // firmware update graph.
        setFragmentResultListener("reloadEngagements") { _, _ ->
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            navigateToFirmwareUpdate()
        }
    }

    private fun showInvalidCharacterMessage() {
        Toast.makeText(
            requireContext(),
            getString(R.string.error_device_name_invalid_char),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Navigation happens whatever the flag is, and the trial notice is sent only when it is true,
     * after navigate has been called.
     */
    private fun checkBleTrialPlan(bleTrialPlanStarted: Boolean) {
        navigateToFirmwareUpdate()
        if (bleTrialPlanStarted) {
            showYearTrial()
        }
    }

    private fun navigateToFirmwareUpdate(){
        // This always passes fromPairingScreen = true, so the firmware update graph knows it was
        // reached from pairing.
        navController.navigate(
            PairingDeviceNameFragmentDirections.actionPairingDeviceNameFragmentToFirmwareUpdateGraph(true)
        )
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        // onFragmentStart and onFragmentStop come from the connection delegate and are called in
        // matching start and stop callbacks.
        onFragmentStart(context)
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
        // The view model is scoped to this fragment, so it is not shared with other screens.
        viewModel = ViewModelProvider(this).get(PairDeviceViewModel::class.java)
    }

    private fun showYearTrial() {
        // The trial popup is handed to the shared coordinator. The start type is passed as the
        // enum constant's name string.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.ShowUiEvent(
                ViewTypeData.TrialStartedData(
                    getString(R.string.subscription_ble_title),
                    getString(R.string.subscription_ble_description),
                    SetTrialStartViewedUseCase.TrialStartType.BLE_1_YEAR.name
                )
            )
        )
    }
}
