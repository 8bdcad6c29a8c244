/*
 * Reads and writes the WidgetData snapshot that widgets use.
 */
package com.lansalor.domain.actions.widgets

import com.lansalor.domain.usecases.widgets.WidgetData

interface WidgetDataActions {
    fun readWidgetData(): WidgetData
    fun writeWidgetData(widgetData: WidgetData)
}
