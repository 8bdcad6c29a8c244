/*
 * Handles the screen shown when no device was found, offering close, try again and need help.
 * onCreateView binds these three views and routes their clicks to one handler. onClick compares
 * the clicked view with the stored fields to decide what to do: leave the pairing flow, step back
 * to the button-press screen, or open a support page. The view model is the activity-scoped
 * BaseViewModel, so it is the same instance other fragments of that activity get.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig

class DeviceNotFoundFragment: BaseFragment<BaseViewModel>(), View.OnClickListener {

    /**
     * These lateinit fields are assigned in onCreateView. onClick depends on them being set before
     * any click arrives.
     */
    private lateinit var btnTryAgain: AppCompatButton
    private lateinit var btnNeedHelp: TextView
    private lateinit var btnClose: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_device_not_found, container, false).also { view ->
        btnClose = view.findViewById(R.id.close_icon)
        btnTryAgain = view.findViewById(R.id.button_try_again)
        btnNeedHelp = view.findViewById(R.id.btn_need_help)

        btnClose.setOnClickListener(this)
        btnTryAgain.setOnClickListener(this)
        btnNeedHelp.setOnClickListener(this)
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(BaseViewModel::class.java)
    }

    /**
     * lazy builds the config once, on first access, and hides the bottom navigation bar on this
     * screen.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false).build()
    }

    override fun onClick(v: View?) {
        // Clicking try again returns to the button press screen
        when {
            // The when has no subject, so a view that matches none of the three branches,
            // including null, does nothing.
            v == btnClose -> {
                // With inclusive set to true, insertBatteryFragment and every screen above it are
                // popped, which exits the pairing steps.
                navController.popBackStack(R.id.insertBatteryFragment, true)
            }
            v == btnTryAgain -> {
                // With inclusive set to false, pressButtonFragment stays on the stack and becomes
                // the visible screen.
                navController.popBackStack(R.id.pressButtonFragment, false)
            }
            v == btnNeedHelp -> {
                // ACTION_VIEW with a parsed Uri lets the system pick an app, such as a browser, to
                // show the support page.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.arlo_button_not_found_support_url))
                )
                startActivity(intent)
            }
        }
    }
}
