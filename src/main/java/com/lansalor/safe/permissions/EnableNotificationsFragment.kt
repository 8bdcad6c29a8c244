/*
 * Notification-permission prompt built on EnablePermissionFragment, with its own title and text:
 * closing it reports the permission as denied, and any dismissal notifies
 * ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.permissions

import android.content.DialogInterface
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionNavEvent
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.utils.extension.displayRequestId

class EnableNotificationsFragment : EnablePermissionFragment() {
    /**
     * Replaces the base class's title and description with notification strings.
     */
    override val titleRes: Int = R.string.notifications_denied_title
    override val descriptionRes: Int = R.string.enable_notifications_message

    /**
     * Works like the location prompt but with request code 111, which is sent before dismissNow
     * closes the dialog.
     */
    override fun onCloseButtonClick() {
        navEvent(
            PermissionNavEvent(
                permissionRequestCode = 111,
                permissionGranted = false
            )
        )
        dismissNow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tagged with EnableNotifications and sent before super.onDismiss.
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.EnableNotifications, this.displayRequestId()))
        super.onDismiss(dialog)
    }
}
