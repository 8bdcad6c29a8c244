/*
 * Holds three required settings flags, none nullable and none with a default.
 */
package com.lansalor.data.datasources.models.user

data class UserSettingsDTO(
    val locationTracking: Boolean,
    val pushNotification: Boolean,
    val crashDetection: Boolean,
)
