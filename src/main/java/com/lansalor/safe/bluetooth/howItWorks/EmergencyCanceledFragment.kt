/*
 * Shows the screen that follows a canceled alert in the Bluetooth walkthrough. It greets the
 * signed-in user by first name and offers close, continue and retry actions. Two navigation
 * arguments steer every action. isOneTapMode picks the button labels and decides whether continue
 * moves on to the walk-with-me demo or ends the walkthrough. fromDeviceInfo picks which
 * destination the back stack is unwound to. Ending the walkthrough also turns bleTrainingMode off
 * in PreferencesRepo.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig

class EmergencyCanceledFragment : BaseFragment<BaseViewModel>() {

    /**
     * Read lazily from the fragment arguments on first access, and fromBundle throws if either
     * flag is missing.
     */
    private val args: EmergencyCanceledFragmentArgs by navArgs()

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_emergency_canceled, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val description =
            view.findViewById<TextView>(R.id.emergency_canceled_description)
        val userInfo = CommonAccountManager.getInstance().userInfo
        // With no signed-in user info, the placeholder is filled with an empty string instead of a
        // name.
        description.text = String.format(
            resources.getString(R.string.alert_canceled_description),
            userInfo?.firstName ?: ""
        )

        val close = view.findViewById<ImageView>(R.id.emergency_canceled_close)
        // Pops up to and including the screen that began the walkthrough, then leaves training
        // mode. That screen is insertBatteryFragment when entered normally, or
        // knowYourDeviceFragment when fromDeviceInfo is true.
        close.setOnClickListener {
            if (!args.fromDeviceInfo) {
                navController.popBackStack(R.id.insertBatteryFragment, true)
            } else {
                navController.popBackStack(R.id.knowYourDeviceFragment, true)
            }
            PreferencesRepo.getInstance().bleTrainingMode = false
        }

        val continueButton = view.findViewById<Button>(R.id.emergency_canceled_continue)
        continueButton.setOnClickListener {
            // In one-tap mode the walkthrough goes on to the walk-with-me demo, passing
            // fromDeviceInfo along and leaving training mode on. Otherwise continue ends the
            // walkthrough the same way close does.
            if (args.isOneTapMode) {
                navController.navigate(
                    EmergencyCanceledFragmentDirections.actionEmergencyCanceledFragmentToWalkWithMeFragment(
                        args.fromDeviceInfo
                    )
                )
            } else {
                if (!args.fromDeviceInfo) {
                    navController.popBackStack(R.id.insertBatteryFragment, true)
                } else {
                    navController.popBackStack(R.id.knowYourDeviceFragment, true)
                }
                PreferencesRepo.getInstance().bleTrainingMode = false
            }
        }

        val retry = view.findViewById<TextView>(R.id.emergency_canceled_retry)
        retry.setOnClickListener {
            // Inclusive false keeps the demo screen itself on the stack, so retry lands back on it
            // rather than past it.
            if (args.isOneTapMode) {
                navController.popBackStack(R.id.oneTapFragment, false)
            } else {
                navController.popBackStack(R.id.walkWithMeFragment, false)
            }
        }

        if (args.isOneTapMode) {
            continueButton?.text = getString(R.string.bluetooth_how_it_works_onetap_4_button1)
            retry?.text = getString(R.string.bluetooth_how_it_works_onetap_4_button2)
        } else {
            continueButton?.text = getString(R.string.bluetooth_how_it_works_walk_with_me4_finish)
            retry?.text = getString(R.string.bluetooth_how_it_works_walk_with_me4_again)
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
