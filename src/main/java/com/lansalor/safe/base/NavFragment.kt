/*
 * Base fragment that resolves its NavController in onCreate and sends navigation events through a
 * NavViewModel shared by the activity. Unlike the dialog version, it applies uiConfig in onResume,
 * so the bottom menu is reset each time the screen comes back to the foreground. Here navViewModel
 * is public, so outside code can post or collect events directly.
 */
package com.lansalor.safe.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.SharedViewModel
import kotlinx.coroutines.flow.Flow

abstract class NavFragment : Fragment() {
    val navViewModel by activityViewModels<NavViewModel>()
    private val sharedViewModel by activityViewModels<SharedViewModel>()
    protected open val uiConfig: ScreenUiConfig = ScreenUiConfig.DefaultScreenUiConfig

    lateinit var navController: NavController
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController = findNavController()
    }

    override fun onResume() {
        super.onResume()
        // Runs after super.onResume, so it overrides any bottom menu change made while another
        // screen was showing.
        configureScreeUsingUiConfig()
    }

    private fun configureScreeUsingUiConfig() {
        if (uiConfig is ScreenUiConfig.NoOpScreenUiConfig) return
        ArloLog.d(TAG, "Configuring UI: $uiConfig")
        sharedViewModel.setBottomMenuVisibility(uiConfig.showBottomNavBar)
    }

    val navState: Flow<NavEvent> get() = navViewModel.navState

    protected fun navEvent(navEvent: NavEvent) = navViewModel.navEvent(navEvent)
}
