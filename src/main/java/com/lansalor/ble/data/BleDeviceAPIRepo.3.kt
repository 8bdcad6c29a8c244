package com.lansalor.ble.data

import android.content.Context
import com.lansalor.ble.data.datasource.ArloBluetoothAPIProvider
import com.lansalor.ble.data.datasource.UnauthorizedArloAPIProvider
import com.lansalor.ble.data.dtos.BleDeviceResponseDTO
import com.lansalor.ble.data.dtos.ClaimDeviceDTO
import com.lansalor.ble.data.dtos.ConnectedClientDTO
import com.lansalor.ble.data.dtos.DevicePropertiesDTO
import com.lansalor.ble.data.dtos.FirmwareMetadataDTO
import com.lansalor.ble.data.dtos.UpdateDeviceDTO
import com.lansalor.ble.data.dtos.VerifyDeviceDTO
import com.lansalor.ble.data.dtos.VerifyDeviceResponseDTO
import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.ble.domain.entities.FirmwareMetadataEntity
import com.lansalor.ble.domain.repositories.BleDeviceAPIActions
import com.lansalor.ble.service.executors.BluetoothDataUtils
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Repository that fetches data about BLE related operations from the Arlo server.
 */
class BleDeviceAPIRepo : BleDeviceAPIActions {

    /**
     * Retrieve firmware metadata file from the Arlo server.
     */
    @Suppress("TooGenericExceptionCaught", "LongMethod")
    override suspend fun getFirmwareMetadata(modelId: String): FirmwareMetadataEntity? {
        val unauthorizedArloAPIDataSource = UnauthorizedArloAPIProvider.getInstance().getUnauthorizedArloAPIDataSource()
        ArloLog.d("ArloBluetooth", "Retrieve firmware metadata file for model $modelId")
        val response = try {
            ArloLog.d(unauthorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response = unauthorizedArloAPIDataSource
                .getFirmwareMetadata(getEnvironment(),
                    modelId + "_UpdateRules.json")
            ArloLog.d(response.TAG, "response get ${response.raw()}")
               if (response.code() == 500) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request().url()}, " +
                            "code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
              } else if (response.code() != 200 && response.code() != 201) {
                val errorResponseDTO = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                when (response.code()) {
                    401 -> {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request().url()}, " +
                                    "code= ${response.code()}"
                        )
                        UserRepo.getInstance().activeUser?.userId?.let { userId ->
                            if (response.raw().request().url().encodedPath().
                                contains("hmsweb/user/$userId/account/reset")) {
                                // Error data is only read when the error body is a FirmwareMetadataDTO
                                throw if (errorResponseDTO != null && (errorResponseDTO as Any) is FirmwareMetadataDTO) {
                                    val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                    val errorCode = if (errorData?.containsKey("error") == true) {
                                        errorData["error"] as? String
                                    } else if (errorData?.containsKey("code") == true) {
                                        errorData["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                    val errorReason = if (errorData?.containsKey("reason") == true) {
                                        errorData["reason"] as? String
                                    } else if (errorData?.containsKey("message") == true) {
                                        errorData["message"] as? String
                                    } else {
                                        null
                                    }
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance().log(
                                            "Error response: url= ${response.raw().request().url()}, " +
                                                    "status = ${response.code()}, " +
                                                    "errorCode = $it, reason = $errorReason")
                                    }
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    )
                                } else {
                                    LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                }
                            }
                        }
                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                        awaitCancellation() // The request stays suspended after posting the event
                    }
                }

                // Error data is only read when the error body is a FirmwareMetadataDTO
                throw if (errorResponseDTO != null && (errorResponseDTO as Any) is FirmwareMetadataDTO) {
                    val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                    val errorCode = if (errorData?.containsKey("error") == true) {
                        errorData["error"] as? String
                    } else if (errorData?.containsKey("code") == true) {
                        errorData["code"] as? String
                    } else {
                        "999999"
                    }
                    val errorReason = if (errorData?.containsKey("reason") == true) {
                        errorData["reason"] as? String
                    } else if (errorData?.containsKey("message") == true) {
                        errorData["message"] as? String
                    } else {
                        null
                    }
                    errorCode?.let {
                        FirebaseCrashlytics.getInstance().log(
                            "Error response: url= ${response.raw().request().url()}, " +
                                    "status = ${response.code()}, errorCode = $it, reason = $errorReason")
                    }
                    LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                    )
                } else {
                    LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                    )
                }
            }

            ArloLog.d(response.TAG, "successful response ${response.body()}")
            response
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val firmwareMetadataDTO = response.body() as FirmwareMetadataDTO?

        return firmwareMetadataDTO?.let {
            BleMapper.convertFirmwareMetadataDTOToFirmwareMetadataEntity(it)
        }
    }

    /**
     * Downloads firmware from a web url.
     */
    override suspend fun downloadFirmware(url: String, md5Sum: String): String? {
        return withContext(Dispatchers.IO) {
            val firmwareFile = File.createTempFile("firmware", null, AppArchitecture.applicationContext.cacheDir)
            URL(url).openStream().use { input ->
                firmwareFile.outputStream().use { output -> input.copyTo(output, STREAM_BUFFER_LENGTH) }
            }
            val checkSum = getCheckSumFromFile(MessageDigest.getInstance("MD5"), firmwareFile.absolutePath)
            if (checkSum.equals(md5Sum, ignoreCase = true)) firmwareFile.absolutePath else null
        }
    }

    /**
     * Get environment which can be one of dev or production.
     */
    private fun getEnvironment(): String {
        return if (isDebugDevice()) "dev" else "production"
    }

    /**
     * Returns true if no device serial number is stored or it is on the always debug list, otherwise false.
     */
    private fun isDebugDevice(): Boolean {
        val sharedPref = AppArchitecture.applicationContext.getSharedPreferences(
            "ArloSafe", Context.MODE_PRIVATE
        )
        val bleDeviceSN = sharedPref.getString("bleDeviceSN", "") ?: ""
        if (bleDeviceSN.isEmpty()) {
            return true
        }
        val bleDeviceSNList: MutableList<String> = mutableListOf()
        try {
            AppArchitecture.applicationContext.assets.open("EVT-PVT1-SN.txt").let { inputStream ->
                inputStream.bufferedReader().forEachLine {
                    bleDeviceSNList.add(it)
                }
            }
        } catch (e: Exception) {
            ArloLog.d("ArloBluetooth", "Error reading SN file: $e")
        }
        return bleDeviceSNList.contains(bleDeviceSN)
    }

    /**
     * Returns the hex checksum of the file computed with the given digest.
     */
    @Throws(IOException::class)
    private fun getCheckSumFromFile(digest: MessageDigest, filePath: String): String {
        val file = File(filePath)
        val fis = FileInputStream(file)
        val byteArray = updateDigest(digest, fis).digest()
        fis.close()
        return BluetoothDataUtils.byteArrayToHexString(byteArray)
    }

    @Throws(IOException::class)
    private fun updateDigest(digest: MessageDigest, data: InputStream): MessageDigest {
        val buffer = ByteArray(STREAM_BUFFER_LENGTH)
        var read = data.read(buffer, 0, STREAM_BUFFER_LENGTH)
        while (read > -1) {
            digest.update(buffer, 0, read)
            read = data.read(buffer, 0, STREAM_BUFFER_LENGTH)
        }
        return digest
    }

    /**
     * Calls the Arlo web server to verify a device claim and returns the claim code.
     */
    @Suppress("TooGenericExceptionCaught", "LongMethod")
    override suspend fun verifyDeviceClaim(serialNumber: String, bKeyId: String, signHash: String)
        : String {
        var claimCode = ""
        ArloLog.d("ArloBluetooth", "Verify device claim")
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()
        val verifyDeviceDTO = VerifyDeviceDTO(serialNumber, DataUtils.getAndroidID(), bKeyId, signHash)

        ArloLog.d(
            "ArloBluetooth",
            "Verify claim use case: deviceId=- | uuid=- | birthDocumentId=- | signature=-"
        )

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.verifyDeviceClaim(
                AppArchitecture.getAuthToken(),
                AppArchitecture.getUserId(),
                verifyDeviceDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                 if (this.code() == 500) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request().url()}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != 200 && this.code() != 201) {
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        401 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request().url()}, " +
                                        "code= ${this.code()}"
                            )
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request().url().encodedPath().
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    throw if (errorResponseDTO != null) {
                                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                        val errorCode = if (errorData?.containsKey("error") == true) {
                                            errorData["error"] as? String
                                        } else if (errorData?.containsKey("code") == true) {
                                            errorData["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                        val errorReason = if (errorData?.containsKey("reason") == true) {
                                            errorData["reason"] as? String
                                        } else if (errorData?.containsKey("message") == true) {
                                            errorData["message"] as? String
                                        } else {
                                            null
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${this.raw().request().url()}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    throw if (errorResponseDTO != null) {
                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                        val errorCode = if (errorData?.containsKey("error") == true) {
                            errorData["error"] as? String
                        } else if (errorData?.containsKey("code") == true) {
                            errorData["code"] as? String
                        } else {
                            "999999"
                        }
                        val errorReason = if (errorData?.containsKey("reason") == true) {
                            errorData["reason"] as? String
                        } else if (errorData?.containsKey("message") == true) {
                            errorData["message"] as? String
                        } else {
                            null
                        }
                        errorCode?.let {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${this.raw().request().url()}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()
        ArloLog.d("ArloBluetooth", "Verifying claim result: ${arloAPIResponseDTO?.success}")

        if (arloAPIResponseDTO != null) {
            val claimDeviceDTO = arloAPIResponseDTO.data as VerifyDeviceResponseDTO?
            claimDeviceDTO?.let {
                val error = it.error
                val message = it.message
                if (error != null && message != null) {
                    throw LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(error, message)
                    )
                }
                it.claimCode?.let { code -> claimCode = code }
            }
        }

        return claimCode
    }

    /**
     * Calls the Arlo web server to claim a BLE device.
     */
    @Suppress("TooGenericExceptionCaught", "LongParameterList", "LongMethod")
    override suspend fun claimDevice(firmwareVersion: String,deviceName: String, modelId: String,
                                     serialNumber: String, batteryLevel: Int?,bKeyId: String, claimCode: String): Boolean {
        ArloLog.d("ArloBluetooth", "Claim device")
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()
        val devicePropertiesDTO = DevicePropertiesDTO(firmwareVersion, batteryLevel)
        val connectedClientDTO = ConnectedClientDTO( DataUtils.getAndroidID(),"Android Device")
        val claimDTO = ClaimDeviceDTO(deviceName, "BLE", modelId,
            devicePropertiesDTO, serialNumber, connectedClientDTO,bKeyId, claimCode)
        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.claimDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(), claimDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                if (this.code() == 500) {
            FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request().url()}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != 200 && this.code() != 201) {
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        401 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request().url()}, " +
                                        "code= ${this.code()}"
                            )
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request().url().encodedPath().
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    throw if (errorResponseDTO != null) {
                                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                        val errorCode = if (errorData?.containsKey("error") == true) {
                                            errorData["error"] as? String
                                        } else if (errorData?.containsKey("code") == true) {
                                            errorData["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                        val errorReason = if (errorData?.containsKey("reason") == true) {
                                            errorData["reason"] as? String
                                        } else if (errorData?.containsKey("message") == true) {
                                            errorData["message"] as? String
                                        } else {
                                            null
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${this.raw().request().url()}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    throw if (errorResponseDTO != null) {
                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                        val errorCode = if (errorData?.containsKey("error") == true) {
                            errorData["error"] as? String
                        } else if (errorData?.containsKey("code") == true) {
                            errorData["code"] as? String
                        } else {
                            "999999"
                        }
                        val errorReason = if (errorData?.containsKey("reason") == true) {
                            errorData["reason"] as? String
                        } else if (errorData?.containsKey("message") == true) {
                            errorData["message"] as? String
                        } else {
                            null
                        }
                        errorCode?.let {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${this.raw().request().url()}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()

        if (arloAPIResponseDTO != null) {
            val claimDeviceDTO = arloAPIResponseDTO.data as BleDeviceResponseDTO?
            ArloLog.d("ArloBluetooth", "Claim device completed: device count=${claimDeviceDTO?.userDeviceSafeList?.size
                .toString()} | success=${arloAPIResponseDTO.success}")
            return arloAPIResponseDTO.success
        }

        return false
    }

    /**
     * Calls the Arlo web server to update a BLE device's name and properties.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun updateDevice(
        deviceId: String, deviceName: String,
        batteryLevel: Int?, firmwareVersion: String, macAddress: String
    ): Boolean {
        ArloLog.d("ArloBluetooth", "Update device")
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        val updateDeviceDTO = UpdateDeviceDTO(
            deviceName,
            DevicePropertiesDTO(
                firmwareVersion,
                batteryLevel,
                macAddress
            )
        )

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.updateDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
                deviceId, updateDeviceDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                 if (this.code() == 500) {
                 FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request().url()}, " +
                            "code= ${this.code()}")
                     throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                 } else if (this.code() != 200 && this.code() != 201) {
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        401 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request().url()}, " +
                                        "code= ${this.code()}"
                            )
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request().url().encodedPath().
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    throw if (errorResponseDTO != null) {
                                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                        val errorCode = if (errorData?.containsKey("error") == true) {
                                            errorData["error"] as? String
                                        } else if (errorData?.containsKey("code") == true) {
                                            errorData["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                        val errorReason = if (errorData?.containsKey("reason") == true) {
                                            errorData["reason"] as? String
                                        } else if (errorData?.containsKey("message") == true) {
                                            errorData["message"] as? String
                                        } else {
                                            null
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${this.raw().request().url()}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    throw if (errorResponseDTO != null) {
                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                        val errorCode = if (errorData?.containsKey("error") == true) {
                            errorData["error"] as? String
                        } else if (errorData?.containsKey("code") == true) {
                            errorData["code"] as? String
                        } else {
                            "999999"
                        }
                        val errorReason = if (errorData?.containsKey("reason") == true) {
                            errorData["reason"] as? String
                        } else if (errorData?.containsKey("message") == true) {
                            errorData["message"] as? String
                        } else {
                            null
                        }
                        errorCode?.let {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${this.raw().request().url()}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()

        if (arloAPIResponseDTO != null) {
            ArloLog.d("ArloBluetooth", "Update device success = ${arloAPIResponseDTO.success}")
            return arloAPIResponseDTO.success
        }

        return false
    }

    /**
     * Calls the Arlo web server to delete a BLE device.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun deleteDevice(deviceId: String): Boolean {
        ArloLog.d("ArloBluetooth", "Delete device")
        val arloBluetoothAPIDataSource =
            ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.deleteDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
                deviceId
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                if (this.code() == 500) {
               FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request().url()}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != 200 && this.code() != 201) {
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        401 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request().url()}, " +
                                        "code= ${this.code()}"
                            )
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request().url().encodedPath().
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    throw if (errorResponseDTO != null) {
                                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                        val errorCode = if (errorData?.containsKey("error") == true) {
                                            errorData["error"] as? String
                                        } else if (errorData?.containsKey("code") == true) {
                                            errorData["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                        val errorReason = if (errorData?.containsKey("reason") == true) {
                                            errorData["reason"] as? String
                                        } else if (errorData?.containsKey("message") == true) {
                                            errorData["message"] as? String
                                        } else {
                                            null
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${this.raw().request().url()}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    throw if (errorResponseDTO != null) {
                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                        val errorCode = if (errorData?.containsKey("error") == true) {
                            errorData["error"] as? String
                        } else if (errorData?.containsKey("code") == true) {
                            errorData["code"] as? String
                        } else {
                            "999999"
                        }
                        val errorReason = if (errorData?.containsKey("reason") == true) {
                            errorData["reason"] as? String
                        } else if (errorData?.containsKey("message") == true) {
                            errorData["message"] as? String
                        } else {
                            null
                        }
                        errorCode?.let {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${this.raw().request().url()}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()

        if (arloAPIResponseDTO != null) {
            ArloLog.d("ArloBluetooth", "Delete device success = ${arloAPIResponseDTO.success}")
            return arloAPIResponseDTO.success
        }

        return false
    }

    /**
     * Calls the Arlo web server to retrieve all BLE devices.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun getAllDevices(): List<BleDeviceEntity> {
        val bleDeviceEntities: MutableList<BleDeviceEntity> = ArrayList()

        ArloLog.d("ArloBluetooth", "Get all devices")
        val arloBluetoothAPIDataSource =
            ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.getAllDevices(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId()
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
    if (this.code() == 500) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request().url()}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != 200 && this.code() != 201) {
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        401 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request().url()}, " +
                                        "code= ${this.code()}"
                            )
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request().url().encodedPath().
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    throw if (errorResponseDTO != null) {
                                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                        val errorCode = if (errorData?.containsKey("error") == true) {
                                            errorData["error"] as? String
                                        } else if (errorData?.containsKey("code") == true) {
                                            errorData["code"] as? String
                                        } else {
                                            "999999"
                                        }
                                        val errorReason = if (errorData?.containsKey("reason") == true) {
                                            errorData["reason"] as? String
                                        } else if (errorData?.containsKey("message") == true) {
                                            errorData["message"] as? String
                                        } else {
                                            null
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${this.raw().request().url()}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    throw if (errorResponseDTO != null) {
                        val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                        val errorCode = if (errorData?.containsKey("error") == true) {
                            errorData["error"] as? String
                        } else if (errorData?.containsKey("code") == true) {
                            errorData["code"] as? String
                        } else {
                            "999999"
                        }
                        val errorReason = if (errorData?.containsKey("reason") == true) {
                            errorData["reason"] as? String
                        } else if (errorData?.containsKey("message") == true) {
                            errorData["message"] as? String
                        } else {
                            null
                        }
                        errorCode?.let {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${this.raw().request().url()}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()

        if (arloAPIResponseDTO != null) {
            val bleDevicesDTO = arloAPIResponseDTO.data as BleDeviceResponseDTO
            val devicesDTO = bleDevicesDTO.userDeviceSafeList
            for (deviceDTO in devicesDTO) {
                val bleDeviceEntity = BleMapper.convertBleDeviceDTOToBleDeviceEntity(deviceDTO)
                bleDeviceEntities.add(bleDeviceEntity)
            }
        }
        return bleDeviceEntities
    }

    companion object {
        const val STREAM_BUFFER_LENGTH = 1024

        val instance: BleDeviceAPIRepo by lazy {
            BleDeviceAPIRepo()
        }
    }

}
