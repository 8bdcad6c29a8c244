/*
 * Use case that passes the given WidgetData straight to WidgetDataActions.writeWidgetData and
 * returns Unit, adding no validation.
 */
package com.lansalor.domain.usecases.preferences

import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.widgets.WidgetData

class WriteWidgetDataUseCase(
    private val widgetDataActions: WidgetDataActions
) : BaseUseCase<WidgetData, Unit>() {

    override suspend fun run(params: WidgetData) {
        widgetDataActions.writeWidgetData(params)
    }
}
