/*
 * Posts and cancels notifications through a generic alert setter and cancel by integer id, one
 * setter per kind of family-member alert payload, and payload-free calls for device, service-area
 * and alarm notices. Family-member alert payloads can also be collected as a flow.
 */
package com.lansalor.domain.usecases.notifications

import kotlinx.coroutines.flow.Flow

interface NotificationHandlerActions {
    fun setNotification(alert: AlertPayload)
    fun cancelNotification(notificationId: Int)
    fun getFamilyMembersNotifications() : Flow<AlertPayload>

    fun setMemberCheckedInNotification(alert: AlertPayload)
    fun setMemberJoinedFamilyNotification(alert: AlertPayload)
    fun setMemberArrivedOrLeftNotification(alert: AlertPayload)
    fun setCheckInRequestNotification(alert: AlertPayload)
    fun setMemberLeftFamilyNotification(alert: AlertPayload)
    fun setFamilyInviteNotification(alert: AlertPayload)

    fun createBleChannel()
    fun setDeviceDisconnectedNotification()
    fun setOutsideServiceAreaNotification()
    fun showAlarmCreatedNotification()
    fun cancelDeviceDisconnectedNotification()
}
