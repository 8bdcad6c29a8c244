/*
 * Applies alert payloads as updates without a payload-free display call, triggers location and
 * geofence refreshes, and exposes check-in requests and responses as flows.
 */
package com.lansalor.domain.usecases.notifications

import kotlinx.coroutines.flow.Flow

interface SilentNotificationHandlerActions {
    fun setMemberCheckedInUpdate(alert: AlertPayload)
    fun setMemberLocationUpdate(alert: AlertPayload)
    fun setCheckInRequestedUpdate(alert: AlertPayload)
    fun locationRequest()
    fun updateGeofences()
    fun observeCheckInRequests(): Flow<AlertPayload>

    /**
     * Unlike observeCheckInRequests, this flow's element type allows null.
     */
    fun observeMemberCheckedInResponse(): Flow<AlertPayload?>
}
