/*
 * Device record; only isPrimaryDevice is mutable, and pushToken may be null.
 */
package com.lansalor.domain.usecases.user.smartDevices

data class SmartDeviceEntity(
    val name: String,
    val pushToken: String?,
    val geoEnabled: Boolean,
    val uuid: String,
    var isPrimaryDevice: Boolean,
    val platform: PlatformEntity
)
