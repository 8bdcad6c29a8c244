/*
 * Single-method contract that takes a WidgetData snapshot to update widget state.
 */
package com.lansalor.domain.usecases.notifications

import com.lansalor.domain.usecases.widgets.WidgetData

interface WidgetNotificationHelperActions {
    fun updateWidgetData(widgetData: WidgetData)
}
