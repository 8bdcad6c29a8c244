/*
 * Shows the regulatory screen with the bottom navigation bar hidden, filling in the Bluetooth
 * model identifier held by the preferences repository and offering a back arrow that pops the
 * navigation stack. It keeps no screen-specific state, so it uses the plain base view model.
 */
package com.lansalor.safe.dashboard.regulatory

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
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig

class RegulatoryFragment : BaseFragment<BaseViewModel>() {
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_regulatory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton = view.findViewById<ImageView>(R.id.regulatory_back)
        val model = view.findViewById<TextView>(R.id.regulatory_model)
        // The model id is read once, when the view is created, so a value changed later appears
        // only after the view is recreated.
        model.text = PreferencesRepo.getInstance().bleModelId

        backButton.setOnClickListener() {
            navController.popBackStack()
        }

    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
