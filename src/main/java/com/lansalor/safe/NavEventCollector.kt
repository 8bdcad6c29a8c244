/*
 * Collects navigation events and routes each through the activity's top-level router, logging the
 * destination first. Finishing onboarding and the Personal Safety event lead to the same Personal
 * Safety route. Family Safety uses the tab route and Car Safety its own route. Events of any other
 * kind match no branch and do nothing.
 */
package com.lansalor.safe

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.TopLevelNavEvent
import com.lansalor.safe.onboarding.OnboardingNavEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class NavEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<NavEvent> {
    override suspend fun emit(event: NavEvent) {
        when (event) {
            is OnboardingNavEvent.NavigateToMainActivity -> {
                ArloLog.d(scope.TAG, "Navigating to Main Activity - Personal Safety")
                activity.topLevelRouter.navigateToPersonalSafety()
            }

            TopLevelNavEvent.NavigateToPersonalSafety -> {
                ArloLog.d(scope.TAG, "Navigating to Personal Safety")
                activity.topLevelRouter.navigateToPersonalSafety()
            }

            TopLevelNavEvent.NavigateToFamilySafety -> {
                ArloLog.d(scope.TAG, "Navigating to Family Safety")
                // Calls the tab-specific route, unlike the member-left notification handler, which
                // calls navigateToFamilySafety.
                activity.topLevelRouter.navigateToFamilySafetyTab()
            }

            TopLevelNavEvent.NavigateToCarSafety -> {
                ArloLog.d(scope.TAG, "Navigating to Car Safety")
                activity.topLevelRouter.navigateToCarSafety()
            }
        }
    }
}
