/*
 * Runs the one-tap step of the Bluetooth training flow and sends the user either back out of the
 * flow or on to PIN training and the emergency-canceled screen. The view model's event
 * subscription starts in onViewCreated and stops in onDestroyView, so it only lives while the view
 * does. The fromDeviceInfo argument decides which back-stack entry the close button pops to, and
 * it is passed on to the canceled screen.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig

class OneTapFragment: BaseFragment<OneTapViewModel>() {

    /**
     * Read from the fragment arguments on first access, which throws if fromDeviceInfo is missing.
     */
    private val args: OneTapFragmentArgs by navArgs()
    /**
     * Built once, on first access, and hides the bottom navigation bar on this screen.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[OneTapViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_one_tap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.one_tap_close).setOnClickListener {
            // The pop is inclusive, so when fromDeviceInfo is false the insertBatteryFragment
            // entry is removed along with everything above it.
            if (!args.fromDeviceInfo) {
                navController.popBackStack(R.id.insertBatteryFragment, true)
            } else {
                navController.popBackStack(R.id.knowYourDeviceFragment, true)
            }
            // Cleared after the pop so the stored preference no longer marks BLE training as
            // active.
            PreferencesRepo.getInstance().bleTrainingMode = false
        }

        // The key must match the one the sender uses, and the result bundle is ignored;
        // isOneTapMode is always passed as true.
        setFragmentResultListener("pin_training_success") { _, _ ->
            navController.navigate(OneTapFragmentDirections.actionOneTapFragmentToEmergencyCanceledFragment(args.fromDeviceInfo,true))
        }

        // Paired with unsubscribeFromEvents in onDestroyView, so a recreated view subscribes once
        // more.
        viewModel.subscribeToEvents()

        // Tied to viewLifecycleOwner so the observer goes away with the view, and each emission
        // opens the PIN training graph with both flags set.
        viewModel.longPressRelease.observe(viewLifecycleOwner) {
            navController.navigate(OneTapFragmentDirections.actionOneTapFragmentToPinTrainingGraph(true, true))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.unsubscribeFromEvents()
    }
}
