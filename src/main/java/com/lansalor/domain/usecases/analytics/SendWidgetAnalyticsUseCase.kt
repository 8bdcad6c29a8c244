/*
 * Logs one analytics event for an alarm created from a widget, choosing the event by whether the
 * user's subscription includes a paid plan. run fetches the plan and hands it to sendWidgetMetric.
 * A failed fetch is logged and ends the run, and a null plan sends nothing.
 */
package com.lansalor.domain.usecases.analytics

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.AlarmCreatedUsingWidget
import com.lansalor.domain.usecases.analytics.events.UserCreatedAlarmUsedWidgetOnFreePlan
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.utils.Analytics
import com.lansalor.logger.ArloLog

class SendWidgetAnalyticsUseCase(
    private val getSubscriptionPlanUseCase: GetSubscriptionPlanUseCase,
    private val analytics: Analytics,
) : BaseUseCase<Unit, Unit>() {

    override suspend fun run(params: Unit) {
        // Exceptions from the plan lookup are caught here, so a failed lookup does not propagate
        // out of run.
        runCatching {
            getSubscriptionPlanUseCase(blocking = true)
        }.getOrElse {
            ArloLog.d("Swrve-Analytics", "Error fetching subscription")
            return
        }?.let { subscription ->
            sendWidgetMetric(subscription)
        } ?: return
    }


    private fun sendWidgetMetric(subscription: SubscriptionPlanEntity) {
        // Both events carry the widget source. A paid plan logs AlarmCreatedUsingWidget, and any
        // other plan logs UserCreatedAlarmUsedWidgetOnFreePlan.
        analytics.logEvent(
            if (subscription.hasPaidPlan()) AlarmCreatedUsingWidget.withSource(
                EventSource.WidgetSource
            )
            else UserCreatedAlarmUsedWidgetOnFreePlan.withSource(
                EventSource.WidgetSource
            )
        )
    }
}
