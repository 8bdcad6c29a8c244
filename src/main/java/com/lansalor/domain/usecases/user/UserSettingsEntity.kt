/*
 * Holds three user setting flags: location tracking, push notifications, crash detection.
 */
package com.lansalor.domain.usecases.user

data class UserSettingsEntity (
    val locationTracking : Boolean,
    val pushNotifications : Boolean,
    val crashDetection : Boolean,
)
