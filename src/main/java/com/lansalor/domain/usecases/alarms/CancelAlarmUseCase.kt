/*
 * Cancels an alarm through AlarmActions with a pin, then stores widget data derived from the
 * outcome before returning that outcome.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.widgets.WidgetData

/**
 * use case cancel alarm
 */
class CancelAlarmUseCase(
    private val alarmActions: AlarmActions,
    private val writeWidgetDataUseCase: WriteWidgetDataUseCase,
) : BaseUseCase<CancelAlarmUseCase.Params, Boolean>() {
    /**
     * Error codes are kept as strings here; run itself does not check them.
     */
    companion object {
        const val ERROR_PIN_LENGTH = "1001"
        const val ERROR_PIN_INVALID = "1020"
        const val ERROR_SUBSCRIPTION_PLAN_NO_ENTITLEMENTS = "1005"
        const val ERROR_SUBSCRIPTION_PLAN_REQUIRED = "2050"
        const val ERROR_EMERGENCY_PROVIDER_UNABLE_TO_RESPOND = "5001"
    }

    /**
     * alarmForUserID defaults to null and is passed to cancelAlarm unchanged.
     */
    data class Params(
        val pin: String,
        val alarmId: String,
        val alarmForUserID: String? = null
    )

    /**
     * The widget write is awaited, so the caller gets the result only after the widget data is
     * stored.
     */
    override suspend fun run(params: Params): Boolean {
        val result = alarmActions.cancelAlarm(
            params.alarmId,
            params.pin,
            params.alarmForUserID
        )

        /**
         * The flag is the inverse of the cancel result: false gives WidgetData(true), true gives
         * WidgetData(false).
         */
        val widgetData = WidgetData(!result)

        writeWidgetDataUseCase.async(widgetData).await()

        return result
    }
}
