package com.lansalor.safe.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The broadcast receiver which listens for phone restarts to update the widget. */
class WidgetBroadcastReceiver : BroadcastReceiver() {

    /**
     * Only a boot broadcast with a context refreshes the widget; any other action is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED &&
            context != null
        ) {
            WidgetDataManager.getInstance().updateWidgetData(context)
        }
    }
}
