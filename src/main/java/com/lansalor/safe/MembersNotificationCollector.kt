/*
 * Collects alert payloads and acts on family-related push notifications in MainActivity. Each
 * payload's type string is mapped to a PushNotificationType. Invites go to the activity, while
 * joined and left notices cancel the shown notification and refresh family safety data. A left
 * notice also navigates to Family Safety, and other types are ignored.
 */
package com.lansalor.safe

import com.lansalor.data.datasources.notifications.PushNotificationType
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MembersNotificationCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<AlertPayload> {
    override suspend fun emit(alert: AlertPayload) {
        val pushNotificationType = PushNotificationType.enumOf(alert.type)
        when (pushNotificationType) {

            PushNotificationType.ALERT_FAMILY_INVITE -> {
                // Logs under the tag derived from the given coroutine scope.
                ArloLog.d(scope.TAG, "Processing family invite notification")
                activity.inviteReceived(alert)
            }

            PushNotificationType.ALERT_MEMBER_JOINED -> {
                ArloLog.d(scope.TAG, "Processing family member joined notification")
                activity.notificationHandlerActions.cancelNotification(alert.notificationId)
                activity.sharedViewModel.refreshFamilySafety()
            }

            PushNotificationType.ALERT_MEMBER_LEFT -> {
                ArloLog.d(scope.TAG, "Processing family member left notification")
                activity.notificationHandlerActions.cancelNotification(alert.notificationId)
                activity.sharedViewModel.refreshFamilySafety()
                // Only the left case moves the user to the Family Safety screen after the refresh.
                activity.topLevelRouter.navigateToFamilySafety()
            }

            else -> Unit

        }
    }
}
