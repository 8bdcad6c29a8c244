/*
 * Carries one notification's optional location, user, address, update time and battery fields,
 * plus a required alert.
 */
package com.lansalor.domain.usecases.notifications

data class NotificationData(
    val latitude: Double?,
    val longitude: Double?,
    val userId: String?,
    val address: String?,
    val updateTime: Long?,
    val batteryLevel: Int?,
    val alert: Alert
)
