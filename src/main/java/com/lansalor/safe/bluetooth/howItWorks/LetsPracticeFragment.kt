/*
 * Shows the practice prompt with the bottom navigation bar hidden, and routes its two buttons by
 * the fromDeviceInfo navigation argument. Continue passes the flag on to the one-tap screen. Close
 * pops the back stack through either the insert-battery or the know-your-device destination, then
 * turns off the BLE training mode preference.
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

class LetsPracticeFragment : BaseFragment<BaseViewModel>() {

    private val args: LetsPracticeFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lets_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButton: ImageView = view.findViewById(R.id.lets_practice_close)
        closeButton.setOnClickListener {
            // The pop is inclusive, so with fromDeviceInfo false, insertBatteryFragment is removed
            // too and the user lands on whatever sat below it. With true, knowYourDeviceFragment
            // is removed the same way.
            if (!args.fromDeviceInfo) {
                navController.popBackStack(R.id.insertBatteryFragment, true)
            } else {
                navController.popBackStack(R.id.knowYourDeviceFragment, true)
            }
            // This runs only in the close handler, so the continue path leaves training mode as it
            // was.
            PreferencesRepo.getInstance().bleTrainingMode = false
        }
        val continueButton: Button = view.findViewById(R.id.lets_practice_continue)
        continueButton.setOnClickListener {
            navController.navigate(
                LetsPracticeFragmentDirections.actionLetsPracticeFragmentToOneTapFragment(
                    args.fromDeviceInfo
                )
            )
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }

    /**
     * Lazy, so the builder runs once, the first time uiConfig is read.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }
}
