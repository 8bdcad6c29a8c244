/*
 * Creates an alarm through AlarmActions, then stores WidgetData whose flag tells whether
 * createAlarm returned a non-null result. run waits for that widget write to finish before it
 * returns the alarm result, so callers only see the result once the widget data is written.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG

class CreateAlarmUseCase(
        private val alarmActions: AlarmActions, private val writeWidgetDataUseCase: WriteWidgetDataUseCase
    ) : BaseUseCase<CreateAlarmUseCase.Params, String?>() {
    companion object {
        /**
         * Default delay that Params uses when the caller passes none.
         */
        const val ALARM_DELAY = 10
        const val ALARM_EXISTS = "2013"
        const val ALARM_EXISTS_FOR_THIS_USER = "2014"
        const val ERROR_SUBSCRIPTION_PLAN_REQUIRED = "2050"
    }

    override suspend fun run(params: Params): String? {
        ArloLog.d(this.getTAG(), "create an alarm triggered by ${params.triggeredByType}")
        val result = alarmActions.createAlarm(
            serviceTypes = params.serviceTypes, triggeredByType = params.triggeredByType,
            alarmForUserID = params.alarmForUserID, delay = params.delay, latitude = params.latitude, longitude = params.longitude
        )
        // Update widget data
        val widgetData = WidgetData(result != null)
        // await suspends run until the write finishes; the result is then returned unchanged.
        writeWidgetDataUseCase.async(widgetData).await()
        return result
    }

    /**
     * User ID and coordinates default to null.
     */
    data class Params(
        val serviceTypes: List<ServiceType>,
        val triggeredByType: AlarmTriggeredType,
        val alarmForUserID: String? = null,
        val delay: Int = ALARM_DELAY,
        val latitude: Double? = null,
        val longitude: Double? = null
    )
}
