/*
 * Shows the first screen of the Bluetooth walkthrough and switches bleTrainingMode on in
 * PreferencesRepo as soon as its view is created. Continue passes fromDeviceInfo on to the
 * safety-at-fingertips screen. The close icon and the system back button share one exit path that
 * unwinds the back stack and turns training mode off again.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig

class KnowYourDeviceFragment : BaseFragment<BaseViewModel>() {

    private val args: KnowYourDeviceFragmentArgs by navArgs()

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_know_your_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PreferencesRepo.getInstance().bleTrainingMode = true

        val close = view.findViewById<ImageView>(R.id.know_your_device_close)
        close.setOnClickListener {
            // Entered normally, pop up to and including insertBatteryFragment. Entered from device
            // info, pop just this screen so the user returns to where they came from.
            if (!args.fromDeviceInfo) {
                navController.popBackStack(R.id.insertBatteryFragment, /* inclusive = */ true)
            } else {
                navController.popBackStack()
            }
            PreferencesRepo.getInstance().bleTrainingMode = false
        }

        val continueBtn = view.findViewById<Button>(R.id.know_your_device_continue)
        continueBtn.setOnClickListener {
            navController.navigate(
                KnowYourDeviceFragmentDirections.actionKnowYourDeviceFragmentToSafetyAtFingertipsFragment(
                    args.fromDeviceInfo
                )
            )
        }

        manageBackStack()
    }

    private fun manageBackStack() {
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed
        // and a recreated view does not add a second one. Being enabled from the start, it
        // replaces the default back action on this screen.
        requireActivity().onBackPressedDispatcher.addCallback(this.viewLifecycleOwner, object :  OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (!args.fromDeviceInfo) {
                    navController.popBackStack(R.id.insertBatteryFragment, /* inclusive = */ true)
                } else {
                    navController.popBackStack()
                }
                PreferencesRepo.getInstance().bleTrainingMode = false
            }
        })

    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
