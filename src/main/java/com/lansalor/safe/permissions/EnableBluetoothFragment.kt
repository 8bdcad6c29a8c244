/*
 * Bluetooth variant of EnablePermissionFragment that supplies its title and description strings.
 * Its close button reports PermissionNavEvent code 106 with false, then dismisses immediately.
 */
package com.lansalor.safe.permissions

import android.content.DialogInterface
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionNavEvent
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.utils.extension.displayRequestId

class EnableBluetoothFragment : EnablePermissionFragment() {

    override val titleRes: Int = R.string.bluetooth_denied_title
    override val descriptionRes: Int = R.string.enable_bluetooth_message

    override fun onCloseButtonClick() {
        navEvent(PermissionNavEvent(106, false))
        dismissNow()
    }

    /**
     * On every dismissal, reports the EnableBluetooth view's DismissUiEvent to
     * ManagedViewDisplayCoordinator before the superclass handling runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.EnableBluetooth,
                this.displayRequestId(),
            )
        )
        super.onDismiss(dialog)
    }
}
