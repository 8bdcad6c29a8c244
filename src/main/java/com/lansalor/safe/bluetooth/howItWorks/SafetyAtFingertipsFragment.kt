/*
 * Shows a screen, with the bottom nav bar hidden, that either closes out of the flow or continues
 * to the practice screen. The fromDeviceInfo navigation argument decides where closing returns to,
 * and it is passed on unchanged when continuing. Closing also sets bleTrainingMode in preferences
 * to false.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig

class SafetyAtFingertipsFragment :
    BaseFragment<BaseViewModel>() {

    private val args by navArgs<SafetyAtFingertipsFragmentArgs>()

    /**
     * Built lazily on first access.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_safety_at_fingertips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.safety_at_fingertips_close).setOnClickListener {
            // Because popBackStack is called with inclusive set to true, the named destination is
            // removed as well. Without device info the stack unwinds past insertBatteryFragment;
            // with it, the stack unwinds past knowYourDeviceFragment.
            if (!args.fromDeviceInfo)
                navController.popBackStack(R.id.insertBatteryFragment, true)
            else
                navController.popBackStack(R.id.knowYourDeviceFragment, true)
            // Runs after the pop on either branch.
            PreferencesRepo.getInstance().bleTrainingMode = false
        }
        view.findViewById<Button>(R.id.safety_at_fingertips_continue).setOnClickListener {
            // Forwards the same fromDeviceInfo flag that this screen received.
            navController.navigate(SafetyAtFingertipsFragmentDirections.actionSafetyAtFingertipsFragmentToLetsPracticeFragment(args.fromDeviceInfo))
        }
    }

    override fun createViewModel() {
        // Uses the plain BaseViewModel scoped to this fragment, because the screen has no logic of
        // its own beyond navigation.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
