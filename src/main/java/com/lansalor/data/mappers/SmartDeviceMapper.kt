/*
 * Maps a list of smart device DTOs to entities one for one, keeping their order. Each device's
 * nested platform object is converted by a private helper, so the mapping covers the whole
 * structure.
 */
package com.lansalor.data.mappers

import com.lansalor.data.datasources.models.smartDevices.PlatformDTO
import com.lansalor.data.datasources.models.smartDevices.SmartDeviceDTO
import com.lansalor.domain.usecases.user.smartDevices.PlatformEntity
import com.lansalor.domain.usecases.user.smartDevices.SmartDeviceEntity

object SmartDeviceMapper {

    fun convertSmartDeviceListDTOToSmartDeviceEntityList(
        smartDeviceDTOList: List<SmartDeviceDTO>
    ) = smartDeviceDTOList.map {
        SmartDeviceEntity(
            name = it.name,
            pushToken = it.pushToken,
            geoEnabled = it.geoEnabled,
            uuid = it.uuid,
            isPrimaryDevice = it.isPrimaryDevice,
            platform = convertPlatformDTOToPlatformEntity(it.platform)
        )
    }

    /**
     * Copies the platform's four fields by name.
     */
    private fun convertPlatformDTOToPlatformEntity(
        platformDTO: PlatformDTO
    ) = platformDTO.run {
        PlatformEntity(
            os = os,
            version = version,
            model = model,
            arloVersion = arloVersion
        )
    }
}
