/*
 * Forwards permission results from the navigation event flow to the activity, passing the request
 * code and grant flag, and ignores every other navigation event.
 */
package com.lansalor.safe

import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.PermissionNavEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PermissionNavEventCollector(
    private val activity: MainActivity,
) : FlowCollector<NavEvent> {
    override suspend fun emit(event: NavEvent) {
        when (event) {
            is PermissionNavEvent -> {
                activity.performPermissionResultAction(
                    event.permissionRequestCode,
                    event.permissionGranted
                )
            }

            else -> {}
        }
    }
}
