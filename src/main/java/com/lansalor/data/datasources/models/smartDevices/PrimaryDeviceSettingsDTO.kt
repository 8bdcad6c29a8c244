/*
 * Holds three boolean flags, each required by the constructor and never null.
 */
package com.lansalor.data.datasources.models.smartDevices

data class PrimaryDeviceSettingsDTO(
    val crashDetection: Boolean,
    val locationTracking: Boolean,
    val pushNotification: Boolean
)
