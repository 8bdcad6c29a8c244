/*
 * Receives push notification data, checks token validity first, maps the data to an AlertPayload
 * and routes it by its type string to one of three handler interfaces: visible notifications,
 * silent background updates or widget updates. The three check-in related types also publish their
 * payload to a StateFlow that callers read through getRequestCheckIn. That flow is the only state
 * the class keeps, and a payload missing updateTime gets the current time before it is stored.
 */
package com.lansalor.data.datasources.notifications

import com.lansalor.data.mappers.NotificationMapper
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.usecases.notifications.NotificationActions
import com.lansalor.domain.usecases.notifications.NotificationData
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.domain.usecases.notifications.SilentNotificationHandlerActions
import com.lansalor.domain.usecases.notifications.WidgetNotificationHelperActions
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.domain.utils.CamSdkTokenValidator
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ArloNotifications(
    private val silentNotificationHandlerActions: SilentNotificationHandlerActions,
    private val notificationHandlerActions: NotificationHandlerActions,
    private val widgetNotificationHelperActions: WidgetNotificationHelperActions,
    private val tokenValidator: CamSdkTokenValidator =
        CamSdkTokenValidator(PreferencesRepo.instance)
) : NotificationActions {

    /**
     * Holds the latest check-in related payload and stays null until the first such alert. As a
     * StateFlow, it keeps only the newest value, and setting a payload equal to the current one
     * does not re-emit.
     */
    private val _requestCheckInFlow = MutableStateFlow<AlertPayload?>(null)

    override fun handleNotification(notificationData: NotificationData) {
        // Handling happens only in the first callback. The second callback only logs, so a message
        // that arrives while the token is not valid is dropped and not queued.
        tokenValidator.checkTokenIsValid(
            {
                handleMessage(notificationData)
            },
            {
                ArloLog.w(TAG, "Token not valid, ignore message")
            }
        )
    }

    private fun handleMessage(notificationData: NotificationData) {
        // A payload the mapper cannot build ends handling here without logging.
        val payload = NotificationMapper.convertNotificationDataToAlertPayload(notificationData) ?: return
        // enumOf maps any unmatched type string to UNKNOWN, which still reaches the generic
        // setNotification below. Every enum constant has its own branch here, so a new constant
        // needs a branch added.
        when (PushNotificationType.enumOf(payload.type)) {
            PushNotificationType.ALERT_FAMILY_INVITE -> notificationHandlerActions.setFamilyInviteNotification(payload)
            PushNotificationType.ALERT_REQUEST_CHECK_IN -> {
                // The flow is updated before the notification is posted, so an observer may see
                // the new payload before the notification shows.
                updateCheckInFlow(payload)
                notificationHandlerActions.setCheckInRequestNotification(payload)
                silentNotificationHandlerActions.setCheckInRequestedUpdate(payload)
            }
            PushNotificationType.ALERT_MEMBER_ARRIVED_OR_LEFT_LOCATION -> {
                updateCheckInFlow(payload)
                notificationHandlerActions.setMemberArrivedOrLeftNotification(payload)
            }
            PushNotificationType.ALERT_MEMBER_CHECKED_IN -> {
                updateCheckInFlow(payload)
                notificationHandlerActions.setMemberCheckedInNotification(payload)
                silentNotificationHandlerActions.setMemberCheckedInUpdate(payload)
            }
            PushNotificationType.ALERT_MEMBER_JOINED -> notificationHandlerActions.setMemberJoinedFamilyNotification(payload)
            PushNotificationType.ALERT_MEMBER_LEFT -> notificationHandlerActions.setMemberLeftFamilyNotification(payload)
            // These two silent actions take no payload; only the type decides them.
            PushNotificationType.GEOFENCE_UPDATE -> silentNotificationHandlerActions.updateGeofences()
            PushNotificationType.LOCATION_REQUEST -> silentNotificationHandlerActions.locationRequest()
            PushNotificationType.MEMBER_LOCATION_UPDATE -> silentNotificationHandlerActions.setMemberLocationUpdate(payload)
            PushNotificationType.ALARM_CREATED_PSFM -> notificationHandlerActions.setNotification(payload)
            PushNotificationType.ALARM_CANCELLED_PSFM -> notificationHandlerActions.setNotification(payload)
            // Both creator-silent cancel types reset the widget to WidgetData(false) and post no
            // visible notification.
            PushNotificationType.ALARM_CANCELLED_BEAPI -> widgetNotificationHelperActions.updateWidgetData(WidgetData(false))
            PushNotificationType.ALARM_CANCELLED_NOONLIGHT -> widgetNotificationHelperActions.updateWidgetData(WidgetData(false))
            PushNotificationType.UNKNOWN -> notificationHandlerActions.setNotification(payload)
        }
    }

    private fun updateCheckInFlow(it: AlertPayload) {
        // The updateTime stamp is derived here. For example, a payload with updateTime 5000 is
        // stored unchanged, while one with a null updateTime is stored as a copy stamped with
        // System.currentTimeMillis().
        _requestCheckInFlow.value = it.takeIf { it.updateTime != null } ?: it.copy(updateTime = System.currentTimeMillis())
    }

    /**
     * Returns the mutable flow typed as a read-only StateFlow, so callers can observe it but not
     * set it.
     */
    override fun getRequestCheckIn(): StateFlow<AlertPayload?> = _requestCheckInFlow
}
