/*
 * Accepts notification data and publishes the check-in request payload as a nullable StateFlow.
 */
package com.lansalor.domain.usecases.notifications

import kotlinx.coroutines.flow.StateFlow

interface NotificationActions {
    fun handleNotification(notificationData: NotificationData)
    fun getRequestCheckIn(): StateFlow<AlertPayload?>
}
