/*
 * Declares the unauthenticated firmware calls: fetching update-rule metadata, which Gson parses,
 * and downloading a firmware file as a raw body.
 */
package com.lansalor.ble.data.datasource

import com.lansalor.ble.data.dtos.FirmwareMetadataDTO
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

interface UnauthorizedArloSafeAPIDataSource : RestDataSource {
    @GET(GET_METADATA)
    suspend fun getFirmwareMetadata(
        @Path("environment") environment: String,
        @Path("filePath") filePath: String
    ): Response<FirmwareMetadataDTO>

    @GET(GET_FIRMWARE)
    @Streaming
    suspend fun downloadFirmwareFile(
        @Path("environment") environment: String,
        @Path(
            value = "fileUrl",
            encoded = true
        ) fileUrl: String
    ): Response<ResponseBody>

    companion object {
        const val GET_METADATA =
            "/arlo/fw/fw_deployed/{environment}/updaterules/{filePath}"
        const val GET_FIRMWARE =
            "/arlo/fw/fw_deployed/{environment}/{fileUrl}"
    }
}
