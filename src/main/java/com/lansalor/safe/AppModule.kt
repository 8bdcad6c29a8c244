/*
 * Builds the notification and widget helpers from one application context, each as a lazy property
 * that is created on first read and then reused. Reading arloNotifications creates the silent
 * handler, the notification handler and the widget helper, and the widget helper first creates
 * widgetDataActions. So a single read builds the whole chain in dependency order.
 */
package com.lansalor.safe

import android.content.Context
import com.lansalor.data.datasources.notifications.ArloNotifications
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.usecases.notifications.NotificationActions
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.domain.usecases.notifications.SilentNotificationHandlerActions
import com.lansalor.domain.usecases.notifications.WidgetNotificationHelperActions
import com.lansalor.safe.notifications.NotificationHandler
import com.lansalor.safe.notifications.SilentNotificationHandler
import com.lansalor.safe.widgets.WidgetNotificationHelper

class AppModule(private val appContext: Context) {

    val silentNotificationHandlerActions: SilentNotificationHandlerActions by lazy {
        SilentNotificationHandler(appContext)
    }

    val notificationHandlerAction: NotificationHandlerActions by lazy {
        NotificationHandler(appContext)
    }

    val widgetDataActions: WidgetDataActions by lazy {
        WidgetDataRepository(appContext)
    }

    /**
     * Receives the same widgetDataActions instance that the property above holds.
     */
    val widgetNotificationHelperActions : WidgetNotificationHelperActions by lazy {
        WidgetNotificationHelper(appContext, widgetDataActions)
    }

    val arloNotifications: NotificationActions by lazy {
        ArloNotifications(silentNotificationHandlerActions, notificationHandlerAction, widgetNotificationHelperActions)
    }

}
