/*
 * Base dialog that gets its NavController in onCreate, applies its screen UI settings once the
 * view exists, and sends navigation events through a NavViewModel shared by the whole activity.
 * Subclasses override uiConfig to choose bottom menu visibility, post events with navEvent and
 * collect navState.
 */
package com.lansalor.safe.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.SharedViewModel
import kotlinx.coroutines.flow.Flow

abstract class DialogNavFragment : DialogFragment() {
    /**
     * Scoped to the activity, so this dialog and the fragments around it share one event channel.
     */
    private val navViewModel by activityViewModels<NavViewModel>()
    private val sharedViewModel by activityViewModels<SharedViewModel>()
    protected open val uiConfig: ScreenUiConfig = ScreenUiConfig.DefaultScreenUiConfig

    lateinit var navController: NavController
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findNavController fails unless the dialog is hosted by a navigation graph, so this runs
        // before any subclass code that reads navController.
        navController = findNavController()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super.onViewCreated, so the bottom menu is set before any subclass setup.
        configureScreenUsingUiConfig()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun configureScreenUsingUiConfig() {
        // NoOpScreenUiConfig leaves the bottom menu as the previous screen left it.
        if (uiConfig is ScreenUiConfig.NoOpScreenUiConfig) return
        ArloLog.d(TAG, "Configuring UI: $uiConfig")
        sharedViewModel.setBottomMenuVisibility(uiConfig.showBottomNavBar)
    }

    val navState: Flow<NavEvent> get() = navViewModel.navState
    protected fun navEvent(navEvent: NavEvent) = navViewModel.navEvent(navEvent)
}
