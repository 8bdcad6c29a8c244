/*
 * Describes a device. Only pushToken may be null, and platform nests a PlatformDTO value.
 */
package com.lansalor.data.datasources.models.smartDevices

data class SmartDeviceDTO(
    val name: String,
    val pushToken:String?,
    val geoEnabled: Boolean,
    val uuid: String,
    val isPrimaryDevice: Boolean,
    val platform: PlatformDTO

)
