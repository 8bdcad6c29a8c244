/*
 * Redraws the emergency button widget by passing each per-id update to the shared data manager.
 */
package com.lansalor.safe.widgets

import android.appwidget.AppWidgetManager
import android.content.Context

/** The implementation of the emergency button widget. */
class EmergencyButtonWidget : ArloWidget() {

    companion object {
        val TAG: String = EmergencyButtonWidget::class.java.simpleName
    }

    /**
     * The data manager redraws every instance through the provider's component name, so three
     * placed widgets cause three full redraws.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        super.onUpdate(context, appWidgetManager, appWidgetId)
        WidgetDataManager.getInstance().updateWidgetData(context)
    }
}
