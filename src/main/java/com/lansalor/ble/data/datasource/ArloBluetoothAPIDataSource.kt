/*
 * Declares the Retrofit contract for the per-user device endpoints: listing, claiming, verifying a
 * claim, updating and deleting devices. Retrofit turns each suspend method into an HTTP call on
 * the base URL and client chosen by whoever creates the service. It fills the {userId} and
 * {deviceId} placeholders from the @Path arguments and sends the token argument as the
 * Authorization header on every call. Each method returns a Response wrapper, so callers check the
 * status code and error body themselves instead of getting an exception for a non-success reply.
 */
package com.lansalor.ble.data.datasource

import com.lansalor.ble.data.dtos.BleDeviceResponseDTO
import com.lansalor.ble.data.dtos.ClaimDeviceDTO
import com.lansalor.ble.data.dtos.UpdateDeviceDTO
import com.lansalor.ble.data.dtos.VerifyDeviceDTO
import com.lansalor.ble.data.dtos.VerifyDeviceResponseDTO
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ArloBluetoothAPIDataSource : RestDataSource {
    @GET(GET_ALL_DEVICES)
    suspend fun getAllDevices(
        @Header("Authorization") token: String,
        @Path("userId") userId: String
    ): Response<ArloAPIResponseDTO<BleDeviceResponseDTO>>

    /**
     * Shares its path with deleteDevice; only the HTTP method tells the two requests apart.
     */
    @PUT(UPDATE_OR_DELETE_DEVICE)
    suspend fun updateDevice(
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Path("deviceId") deviceId: String,
        @Body updateDeviceDTO: UpdateDeviceDTO
    ): Response<ArloAPIResponseDTO<BleDeviceResponseDTO>>

    @POST(CLAIM_DEVICE)
    suspend fun claimDevice(
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Body claimDeviceDTO: ClaimDeviceDTO
    ): Response<ArloAPIResponseDTO<BleDeviceResponseDTO>>

    @POST(VERIFY_DEVICE_CLAIM)
    suspend fun verifyDeviceClaim(
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Body verifyDeviceDTO: VerifyDeviceDTO
    ): Response<ArloAPIResponseDTO<VerifyDeviceResponseDTO>>

    /**
     * The star projection leaves the payload type open, so callers can use the status and wrapper
     * without depending on a typed body.
     */
    @DELETE(UPDATE_OR_DELETE_DEVICE)
    suspend fun deleteDevice(
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Path("deviceId") deviceId: String
    ): Response<ArloAPIResponseDTO<*>>

    companion object {
        const val GET_ALL_DEVICES = "/arlosafe/user/{userId}/devices"
        const val CLAIM_DEVICE =
            "/arlosafe/user/{userId}/device/claimdevice"
        const val VERIFY_DEVICE_CLAIM =
            "/arlosafe/user/{userId}/device/verifydeviceclaim"
        const val UPDATE_OR_DELETE_DEVICE =
            "/arlosafe/user/{userId}/device/{deviceId}"
    }
}
