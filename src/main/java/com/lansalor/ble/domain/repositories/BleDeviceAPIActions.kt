package com.lansalor.ble.domain.repositories

import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.ble.domain.entities.FirmwareMetadataEntity
import com.lansalor.domain.errors.LocalizedDomainError

/**
 * Cloud-side device operations; methods marked with LocalizedDomainError may throw it instead of
 * returning false.
 */
interface BleDeviceAPIActions {
    /**
     * Claims the device from cloud
     */
    @Throws(LocalizedDomainError::class)
    suspend fun claimDevice(
        firmwareVersion: String,
        deviceName: String,
        modelId: String,
        serialNumber: String,
        batteryLevel: Int?,
        bKeyId: String,
        claimCode: String
    ): Boolean

    /**
     * Update a claimed device from cloud
     */
    @Throws(LocalizedDomainError::class)
    suspend fun updateDevice(
        deviceId: String,
        deviceName: String?,
        batteryLevel: Int?,
        firmwareVersion: String,
        macAddress: String
    ): Boolean

    /**
     * Get the list of claimed devices
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getAllDevices(): List<BleDeviceEntity>

    /**
     * Delete a claimed device from cloud
     */
    @Throws(LocalizedDomainError::class)
    suspend fun deleteDevice(
        deviceId: String
    ): Boolean

    /**
     * Get the latest firmware metadata for the provided model
     */
    suspend fun getFirmwareMetadata(modelId: String): FirmwareMetadataEntity?

    /**
     * Downloads the firmware binary
     */
    suspend fun downloadFirmware(url: String, md5Sum: String): String

    /**
     * Checks a claim for the given serial number and bKeyId using signHash, and returns a String
     * result that the caller uses.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun verifyDeviceClaim(
        serialNumber: String,
        bKeyId: String,
        signHash: String
    ): String
}
