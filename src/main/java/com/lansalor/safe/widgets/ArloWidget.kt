/*
 * Passes the platform's batched widget updates to a per-widget hook that subclasses override. It
 * also logs analytics events when the first instance of a widget is placed and when the last one
 * is removed. The array overload calls the single-id overload once for each id, and a null array
 * does nothing beyond the superclass call.
 */
package com.lansalor.safe.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.UserAddedWidget
import com.lansalor.domain.usecases.analytics.events.UserRemovedWidget
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.safe.firebase.logEvent

/** Abstract class as a base of every widget. */
abstract class ArloWidget: AppWidgetProvider() {

    /**
     * Handles each id separately: for ids [4, 9] the Int overload runs twice, first with 4 and
     * then with 9.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        appWidgetIds?.forEach { appWidgetId ->
            onUpdate(context, appWidgetManager, appWidgetId)
        }
    }

    /** Updates widget contents. */
    open fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) { }

    /**
     * The platform calls this when the first instance of this provider is added, not for every
     * instance.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        logEvent(UserAddedWidget.withSource(EventSource.WidgetSource))
    }

    /**
     * The platform calls this when the last instance of this provider is removed, which pairs it
     * with the added event above.
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        logEvent(UserRemovedWidget.withSource(EventSource.WidgetSource))
    }
}
