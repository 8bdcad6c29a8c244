/*
 * Location-permission prompt built on EnablePermissionFragment: closing it reports the permission
 * as denied, and any dismissal notifies ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.permissions

import android.content.DialogInterface
import com.lansalor.safe.base.PermissionNavEvent
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.utils.extension.displayRequestId

class EnableLocationFragment : EnablePermissionFragment() {

    /**
     * Sends code 105 with granted false first, then calls dismissNow, which closes the dialog at
     * once and leads to onDismiss.
     */
    override fun onCloseButtonClick() {
        navEvent(
            PermissionNavEvent(
                permissionRequestCode = 105,
                permissionGranted = false
            )
        )
        dismissNow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Fires on any dismissal, not just the close button.
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.EnableLocation, this.displayRequestId()))
        super.onDismiss(dialog)
    }
}
