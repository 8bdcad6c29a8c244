package com.lansalor.safe.dashboard.popups

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lansalor.logger.ArloLog
import com.lansalor.safe.MainActivity
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Extension function for [MainActivity] that sets up the UI request observation pipeline.
 *
 * While the activity is at least STARTED, this function collects non-null display requests
 * from [ManagedViewDisplayCoordinator] and processes each of them:
 *
 * - If the current back stack entry carries a `displayRequestId`, the request is offered to
 *   [ManagedViewDisplayCoordinator.postponeRequest]; when it is postponed, the back stack is popped.
 *
 * - The request is then passed to the top level router together with the current screen.
 */
internal fun MainActivity.observeDisplayQueue() {
    lifecycleScope.launch {
        // Collection stops below STARTED and restarts on return, so requests are only routed while
        // navController is usable.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            ManagedViewDisplayCoordinator.displayRequests
                .filterNotNull()
                .collect { uiRequest ->
                    val activeDestination = sharedViewModel.currentScreen.value
                    val activeBackStackId = navController.currentBackStackEntry?.arguments?.getString(
                        "displayRequestId"
                    )
                    ArloLog.d("DisplayRequest", "Processing display request: $activeDestination <-> $uiRequest")

                    // Screens opened without a displayRequestId argument skip postponement
                    // entirely.
                    activeBackStackId?.let {
                        val postpone = ManagedViewDisplayCoordinator.postponeRequest(activeBackStackId, uiRequest)
                        if (postpone) {
                            // Popping drops the screen tied to the displayed request so the
                            // incoming request can take its place; it runs before routing, so the
                            // router sees the popped stack.
                            navController.popBackStack()
                        }
                    }

                    // Runs whether or not the request was postponed, using the destination read
                    // before any pop.
                    topLevelRouter.processUiRequest(activeDestination, uiRequest)
                }
        }
    }
}
