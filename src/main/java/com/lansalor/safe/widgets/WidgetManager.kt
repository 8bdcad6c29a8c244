/*
 * Turns the emergency button widget's provider component on or off in the package manager, which
 * decides whether the widget can be placed at all. DONT_KILL_APP keeps the running process alive
 * across the change.
 */
package com.lansalor.safe.widgets

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.lansalor.domain.actions.widgets.WidgetManagerActions

/**
 * The implementation of the widget manager actions. This class is responsible for the
 * state of the widget.
 */
class WidgetManager(private val context: Context) : WidgetManagerActions {

    /**
     * Applies the setting on every call, even when it already matches, because no state is kept
     * here.
     */
    override suspend fun setWidgetState(enabled: Boolean) {
        if (enabled) {
            enableWidget()
        } else {
            disableWidget()
        }
    }

    private fun enableWidget() {
        val receiver = ComponentName(context, EmergencyButtonWidget::class.java)
        context.packageManager?.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    private fun disableWidget() {
        val receiver = ComponentName(context, EmergencyButtonWidget::class.java)
        context.packageManager?.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
