/*
 * Converts the backend's BLE DTOs into domain entities: a device with its properties and connected
 * clients, and a firmware metadata file with its models and their default paths. The public
 * functions are the entry points BleDeviceAPIRepo calls, and each nested DTO is handed to a
 * private converter, so lists keep their order and fields keep their names.
 */
package com.lansalor.ble.data

import com.lansalor.ble.data.dtos.BleDeviceDTO
import com.lansalor.ble.data.dtos.ConnectedClientDTO
import com.lansalor.ble.data.dtos.DefaultPathDTO
import com.lansalor.ble.data.dtos.DevicePropertiesDTO
import com.lansalor.ble.data.dtos.FirmwareMetadataDTO
import com.lansalor.ble.data.dtos.MetadataModelDTO
import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.ble.domain.entities.ConnectedClientEntity
import com.lansalor.ble.domain.entities.DefaultPathEntity
import com.lansalor.ble.domain.entities.DevicePropertiesEntity
import com.lansalor.ble.domain.entities.FirmwareMetadataEntity
import com.lansalor.ble.domain.entities.MetadataModelEntity

object BleMapper {

    /**
     * Nested properties are always converted; a null connectedClients list stays null instead of
     * becoming empty.
     */
    fun convertBleDeviceDTOToBleDeviceEntity(bleDeviceDTO: BleDeviceDTO) = BleDeviceEntity(
        deviceName = bleDeviceDTO.deviceName,
        deviceType = bleDeviceDTO.deviceType,
        modelId = bleDeviceDTO.modelId,
        deviceProperties = convertDevicePropertiesDTOToDevicePropertiesEntity(bleDeviceDTO.deviceProperties),
        deviceId = bleDeviceDTO.deviceId,
        connectedClientList = bleDeviceDTO.connectedClients?.map {
            convertConnectedClientDTOToConnectedClientEntity(
                it
            )
        },
    )

    /**
     * A missing battery level becomes 0, so the entity always has a number.
     */
    private fun convertDevicePropertiesDTOToDevicePropertiesEntity(devicePropertiesDTO: DevicePropertiesDTO) =
        DevicePropertiesEntity(
            currentFwVersion = devicePropertiesDTO.currentFwVersion,
            batteryLevel = devicePropertiesDTO.batteryLevel ?: 0,
            macAddress = devicePropertiesDTO.macAddress
        )


    /**
     * Copies uuid and clientName unchanged.
     */
    private fun convertConnectedClientDTOToConnectedClientEntity(connectedClientDTO: ConnectedClientDTO) =
        ConnectedClientEntity(
            uuid = connectedClientDTO.uuid,
            clientName = connectedClientDTO.clientName,
        )

    /**
     * Each model is converted in order; schemaVersion is copied as is.
     */
    fun convertFirmwareMetadataDTOToFirmwareMetadataEntity(firmwareMetadataDTO: FirmwareMetadataDTO) =
        FirmwareMetadataEntity(
            models = firmwareMetadataDTO.models.map(::convertMetadataModelDTOToMetadataModelEntity),
            schemaVersion = firmwareMetadataDTO.schemaVersion
        )

    /**
     * Each default path of the model is converted in order, alongside its version and model id.
     */
    private fun convertMetadataModelDTOToMetadataModelEntity(metadataModelDTO: MetadataModelDTO) =
        MetadataModelEntity(
            defaultPath = metadataModelDTO.defaultPath.map(::convertDefaultPathDTOToDefaultPathEntity),
            version = metadataModelDTO.version,
            modelId = metadataModelDTO.modelId
        )

    /**
     * Every field is copied under the same name.
     */
    private fun convertDefaultPathDTOToDefaultPathEntity(defaultPathDTO: DefaultPathDTO) =
        DefaultPathEntity(
            description = defaultPathDTO.description,
            md5sum = defaultPathDTO.md5sum,
            urgent = defaultPathDTO.urgent,
            version = defaultPathDTO.version,
            file = defaultPathDTO.file,
            date = defaultPathDTO.date
        )
}
