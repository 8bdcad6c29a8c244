/*
 * Use case that takes no input and returns WidgetData by delegating to
 * WidgetDataActions.readWidgetData, with no caching or transformation of its own.
 */
package com.lansalor.domain.usecases.preferences

import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.widgets.WidgetData

class ReadWidgetDataUseCase(
    private val widgetDataActions: WidgetDataActions
) : BaseUseCase<Unit, WidgetData>() {

    override suspend fun run(params: Unit): WidgetData {
        return widgetDataActions.readWidgetData()
    }
}
