package com.lansalor.safe.widgets

import android.content.Context
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.usecases.notifications.WidgetNotificationHelperActions
import com.lansalor.domain.usecases.widgets.WidgetData

/**
 * The implementation of the widget notification actions. This class is responsible for updating
 * the widget data manager and updating the data.
 */
class WidgetNotificationHelper(
    private val context: Context,
    private val sharedPreferencesActions: WidgetDataActions
) : WidgetNotificationHelperActions {

    /**
     * Writes first so the refresh that follows reads the new data instead of the old one.
     */
    override fun updateWidgetData(widgetData: WidgetData) {
        sharedPreferencesActions.writeWidgetData(widgetData)
        WidgetDataManager.getInstance().updateWidgetData(context)
    }
}
