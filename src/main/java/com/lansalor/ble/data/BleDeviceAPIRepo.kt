/*
 * Wraps the backend's BLE endpoints for the domain layer: fetching firmware update rules,
 * downloading and MD5-checking a firmware image, verifying a device claim, and claiming, updating,
 * deleting and listing devices. Each call takes its data source from a provider singleton and
 * checks the HTTP status, so only success responses reach the body mapping. Other statuses become
 * LocalizedDomainError.ArloAPIError, with code and reason taken from the parsed error body, while
 * network and parsing exceptions are logged to Crashlytics and mapped to ConnectionError or
 * ParsingError. An unauthorized status outside the account-reset path posts
 * UnauthorizedResponseEvent and leaves the call suspended until it is cancelled. The firmware
 * calls pick "dev" or "production" by matching a stored serial number against a bundled asset
 * list, and all callers share one lazily created instance.
 */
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
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK_201
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.SERVER_ERROR
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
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
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.ResponseBody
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
        // The firmware endpoints go through the unauthorized data source, so no auth token or user
        // id is sent, unlike the device calls further down that use ArloBluetoothAPIProvider.
        val unauthorizedArloAPIDataSource = UnauthorizedArloAPIProvider.getInstance().getUnauthorizedArloAPIDataSource()
        ArloLog.d("ArloBluetooth", "Retrieve firmware metadata file for model $modelId")
        // The try evaluates to the response only when its status is a success; every other status
        // leaves the block by throwing or by suspending for good, so the code after the catch
        // clauses only ever sees success responses.
        val response = try {
            ArloLog.d(unauthorizedArloAPIDataSource.TAG, "invoke endpoint")
            // The requested file name is the model id with _UpdateRules.json appended, e.g. model
            // A1 asks for A1_UpdateRules.json, under the environment chosen by getEnvironment.
            val response = unauthorizedArloAPIDataSource
                .getFirmwareMetadata(getEnvironment(),
                    modelId + "_UpdateRules.json")
            ArloLog.d(response.TAG, "response get ${response.raw()}")
               // The server error status is tested before the generic success test, so it maps
               // straight to ServerError without the error body being read.
               if (response.code() == SERVER_ERROR) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, " +
                            "code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
              } else if (response.code() != OK && response.code() != OK_201) {
                // Gson returns null when the error body is absent or empty, which is the case the
                // errorResponseDTO null checks below handle; malformed JSON throws
                // JsonSyntaxException and ends in the ParsingError catch, and a failed body read
                // ends in the IOException catch.
                val errorResponseDTO = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                // Only the unauthorized status gets its own branch; every other non-success status
                // falls through this when to the generic endpoint error thrown below.
                when (response.code()) {
                    UNAUTHORIZED -> {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request.url}, " +
                                    "code= ${response.code()}"
                        )
                        // Nothing is thrown here when there is no active user or the request path
                        // lacks the user's account-reset segment; those cases go on to post the
                        // event. Only an account-reset request reports its unauthorized status to
                        // the caller as an error.
                        UserRepo.getInstance().activeUser?.userId?.let { userId ->
                            if (response.raw().request.url.encodedPath.
                                contains("hmsweb/user/$userId/account/reset")) {
                                // Error data is only read when an error body was parsed
                                throw if (errorResponseDTO != null) {
                                    // errorData is non-null only when data was parsed as a
                                    // LinkedTreeMap, the map type Gson uses for a JSON object; for
                                    // anything else both key checks below fail and the fallback
                                    // code is used.
                                    val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                                    // error takes precedence over code: data {error: E1, code: C2}
                                    // yields E1, data with neither key yields the literal 999999,
                                    // and a key whose value is not a string yields null.
                                    val errorCode = if (errorData?.containsKey("error") == true) {
                                        errorData["error"] as? String
                                    } else if (errorData?.containsKey("code") == true) {
                                        errorData["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                    // reason takes precedence over message; with neither key
                                    // present the reason stays null and only appears in the log
                                    // line.
                                    val errorReason = if (errorData?.containsKey("reason") == true) {
                                        errorData["reason"] as? String
                                    } else if (errorData?.containsKey("message") == true) {
                                        errorData["message"] as? String
                                    } else {
                                        null
                                    }
                                    // The log breadcrumb is skipped only when the chosen key held
                                    // a non-string value, since the fallback code is never null.
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance().log(
                                            "Error response: url= ${response.raw().request.url}, " +
                                                    "status = ${response.code()}, " +
                                                    "errorCode = $it, reason = $errorReason")
                                    }
                                    // The account-reset error carries only the code; the reason
                                    // parsed above reaches the log and nothing else.
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    )
                                } else {
                                    // Without a parsable body the account-reset error carries no
                                    // code at all.
                                    LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                }
                            }
                        }
                        // Reached for every unauthorized status except the account-reset case
                        // thrown above, including when no user is active; the event goes to the
                        // default EventBus for whatever subscribers are registered.
                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                        // awaitCancellation never returns normally; it ends only by throwing
                        // CancellationException, which the IllegalStateException catch below
                        // rethrows.
                        awaitCancellation() // The request stays suspended after posting the event
                    }
                }

                // Error data is only read when an error body was parsed
                throw if (errorResponseDTO != null) {
                    // Same extraction as the account-reset branch: errorData is null unless data
                    // came back as a LinkedTreeMap, in which case both key lookups are skipped.
                    val errorData = errorResponseDTO.data as? LinkedTreeMap<*, *>
                    // Example: data {code: C9, message: busy} has no error key, so the code is C9;
                    // data {} gives the literal 999999.
                    val errorCode = if (errorData?.containsKey("error") == true) {
                        errorData["error"] as? String
                    } else if (errorData?.containsKey("code") == true) {
                        errorData["code"] as? String
                    } else {
                        "999999"
                    }
                    // Example: data {reason: R1, message: M1} gives R1, and data {message: busy}
                    // gives busy.
                    val errorReason = if (errorData?.containsKey("reason") == true) {
                        errorData["reason"] as? String
                    } else if (errorData?.containsKey("message") == true) {
                        errorData["message"] as? String
                    } else {
                        null
                    }
                    // The log includes the reason even when it is null; only a null code
                    // suppresses it.
                    errorCode?.let {
                        FirebaseCrashlytics.getInstance().log(
                            "Error response: url= ${response.raw().request.url}, " +
                                    "status = ${response.code()}, errorCode = $it, reason = $errorReason")
                    }
                    // Unlike the unauthorized case, EndpointError carries both the code and the
                    // reason, with a fixed text when the body gave no reason; data {code: C9,
                    // message: busy} becomes EndpointError(C9, busy).
                    LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                    )
                } else {
                    // No parsable error body: the error has no code and the fixed reason text.
                    LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                    )
                }
            }

            // Only success statuses reach this line, because every other branch above throws or
            // suspends.
            ArloLog.d(response.TAG, "successful response ${response.body()}")
            response
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are IOException subclasses and map
            // to the same ConnectionError as the IOException catch; each catch logs the message to
            // Crashlytics first when there is one.
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // CancellationException extends IllegalStateException, so without this rethrow a
            // cancellation, including the one that ends awaitCancellation, would be reported as a
            // ParsingError instead of cancelling the coroutine.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Any other IllegalStateException raised during the call or body handling is reported
            // as a parsing failure.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            // Catches the remaining I/O failures, such as a dropped connection or a failure
            // reading the error body.
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            // Raised by Gson when the error body is not valid JSON for ArloAPIResponseDTO.
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        // The success body is cast, not parsed again; a null body makes the method return null
        // instead of throwing.
        val firmwareMetadataDTO = response.body() as FirmwareMetadataDTO?

        return firmwareMetadataDTO?.let {
            // The mapper turns the DTO into the domain entity, including every model and its
            // default paths.
            BleMapper.convertFirmwareMetadataDTOToFirmwareMetadataEntity(it)
        }
    }

    /**
     * Downloads the firmware file at the given path of the firmware host and returns the path
     * of a temporary copy whose MD5 matches md5Sum, or an empty string.
     */
    override suspend fun downloadFirmware(url: String, md5Sum: String): String =
        withContext(Dispatchers.IO) {
            // Declared outside the try so the body obtained during the network stage is still in
            // scope for the file stage after the catch clauses.
            var responseBody: ResponseBody? = null
            // Uses the same unauthorized data source as getFirmwareMetadata, reached through
            // property syntax, so no auth token is sent.
            val unauthorizedArloDataSource =
                UnauthorizedArloAPIProvider.getInstance().unauthorizedArloAPIDataSource
            ArloLog.d("ArloBluetooth", "Download file from $url")
            try {
                ArloLog.d(unauthorizedArloDataSource.TAG, "invoke endpoint")
                // The url is passed to the data source together with the environment from
                // getEnvironment, so debug devices download from dev.
                val response = unauthorizedArloDataSource.downloadFirmwareFile(
                    getEnvironment(),
                    url
                )

                // The block resumes the continuation synchronously inside the status check, so
                // this call returns or throws at once. The only branch that never resumes is the
                // unauthorized one that posts the event, which leaves the download suspended until
                // the coroutine is cancelled.
                responseBody = suspendCancellableCoroutine { continuation ->
                    ArloLog.d(response.TAG, "response get " + response.raw())
                    // This call compares against the HttpURLConnection constants: 200 and 201
                    // succeed, 500 is a server error, and everything else goes to the error body
                    // branch.
                    when (val statusCodeValue = response.code()) {
                        HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                            ArloLog.d(response.TAG, "successful response " + response.body())
                            // A success with no body resumes with null, which makes the method
                            // return an empty string after the catch clauses.
                            continuation.resume(response.body())
                        }
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            // Logs the URL and status before resuming with ServerError, which
                            // surfaces as an exception from suspendCancellableCoroutine inside the
                            // try.
                            FirebaseCrashlytics.getInstance()
                                .log("Server error response: url= ${response.raw().request.url}, code= $statusCodeValue")
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            // Null when the error body is absent or empty; malformed JSON throws
                            // JsonSyntaxException out of the block into the ParsingError catch.
                            val errorValue = Gson().fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )
                            // Error details are only taken when an error body was parsed
                            val hasErrorBody = errorValue != null
                            // Null unless data is a LinkedTreeMap, in which case the key checks
                            // below all fail and the fallback code is chosen.
                            val dataMap = errorValue?.data as? LinkedTreeMap<*, *>

                            // Null whenever no body parsed; otherwise error takes precedence over
                            // code, with the literal 999999 when neither key exists. Example: data
                            // {error: E1, code: C2} gives E1.
                            val errorCode = errorValue?.let {
                                when {
                                    dataMap?.containsKey("error") == true -> dataMap["error"] as? String
                                    dataMap?.containsKey("code") == true -> dataMap["code"] as? String
                                    else -> "999999"
                                }
                            }
                            // Null when no body parsed or neither key exists; reason takes
                            // precedence over message, so data {message: busy} gives busy.
                            val errorReason = errorValue?.let {
                                when {
                                    dataMap?.containsKey("reason") == true -> dataMap["reason"] as? String
                                    dataMap?.containsKey("message") == true -> dataMap["message"] as? String
                                    else -> null
                                }
                            }
                            // The kind is worked out for every non-success status but only used on
                            // the branches where hasErrorBody is true.
                            val errorKind =
                                if (statusCodeValue == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // The unauthorized kind carries only the code, matching the
                                    // account-reset errors of the other calls.
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        errorReason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                            // The unauthorized branch either posts the event without resuming or
                            // fails the call, depending on the active user and the request path.
                            if (statusCodeValue == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance()
                                    .log("Unauthorized response: url= ${response.raw().request.url}, code= $statusCodeValue")

                                // The account reset endpoint gets an error result instead of the
                                // UnauthorizedResponseEvent; after posting the event no result is delivered
                                val userId = UserRepo.getInstance().activeUser?.userId

                                // With no active user the event is posted directly, the same as
                                // for any path other than account reset.
                                if (userId != null) {
                                    val path = response.raw().request.url.encodedPath
                                    val accountResetPath = "hmsweb/user/$userId/account/reset"
                                    // A substring match on the encoded path, so any URL containing
                                    // the current user's reset segment counts as the account-reset
                                    // request.
                                    if (!path.contains(accountResetPath)) {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    } else if (hasErrorBody) {
                                        if (errorCode != null) {
                                            // As in the other calls, the breadcrumb is skipped
                                            // only when the chosen key held a non-string value.
                                            FirebaseCrashlytics.getInstance()
                                                .log("Error response: url= ${response.raw().request.url}, status = $statusCodeValue, errorCode = $errorCode, reason = $errorReason")
                                        }
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(errorKind)
                                        )
                                    } else {
                                        // Account reset without a parsable body fails with an
                                        // UnAuthorisedResponse that has no code.
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                        )
                                    }
                                } else {
                                    // No active user: the event is posted and the continuation is
                                    // never resumed.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } else if (hasErrorBody) {
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= ${response.raw().request.url}, status = $statusCodeValue, errorCode = $errorCode, reason = $errorReason")
                                }
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(errorKind)
                                )
                            } else {
                                // No parsable body for a non-unauthorized status: the error has no
                                // code and the fixed reason text.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(
                                            null,
                                            "Unknown endpoint error has occurred"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                // The same exception mapping as the other calls: timeouts and unknown hosts become
                // ConnectionError after their message is logged.
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                // UnknownHostException is an IOException subclass caught first here; the result is
                // the same ConnectionError.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // Rethrows cancellation, including cancellation of the suspended unauthorized
                // case, so it is not reported as a ParsingError.
                if (e is CancellationException) throw e
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                // Any other IllegalStateException from the network stage is reported as a parsing
                // failure.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                // Remaining I/O failures, such as a failure reading the error body, become
                // ConnectionError.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                // Raised when Gson cannot parse the error body.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            // Reached only after a success status; a null body here means the server sent no
            // content.
            ArloLog.d("ArloBluetooth", "download result success = ${responseBody != null}")
            // A success without a body yields an empty path, the same result as a checksum
            // mismatch or a failure while writing the file.
            if (responseBody == null) {
                return@withContext ""
            }

            // Kept outside the try so the finally block can close it on every exit path.
            var inputStream: InputStream? = null

            try {
                // The byte stream is read once, straight into the temporary file.
                inputStream = responseBody!!.byteStream()
                // contentLength may be -1 when the server did not declare a size; it is only
                // logged.
                ArloLog.d("ArloBluetooth", "file size = " + responseBody!!.contentLength())

                // Files are written under the application's cache directory, so nothing outside
                // the app's storage is touched.
                val dir = AppArchitecture.applicationContext.cacheDir
                ArloLog.d("ArloBluetooth", "cache dir = $dir")

                // createTempFile adds a unique part between the tmp prefix and the .gbl suffix, so
                // repeated downloads get distinct files.
                val f = File.createTempFile("tmp", ".gbl", dir)
                val tempFilePath = f.absolutePath
                ArloLog.d("ArloBluetooth", "tmp file = $tempFilePath")

                // use closes the output stream even when copyTo throws; the whole body is on disk
                // before any checksum work starts.
                val out = FileOutputStream(tempFilePath)
                out.use { out ->
                    inputStream.copyTo(out)
                    out.flush()
                }
                // Logs the size actually written, which can be compared with the declared
                // contentLength above.
                ArloLog.d("ArloBluetooth", "tmp file size= ${f.length()}")

                // checksum
                val md5 = MessageDigest.getInstance("MD5")
                // The hash is taken from the file just written, not from the network stream, so it
                // covers exactly what a later reader of tempFilePath gets.
                val checkSum = getCheckSumFromFile(md5, tempFilePath)
                ArloLog.d("ArloBluetooth", "downloaded file check sum = -")

                // compare checksums
                if (checkSum.equals(md5Sum, ignoreCase = true)) {
                    // The ignoreCase comparison accepts the expected sum in either upper or lower
                    // case hex, so only the digits have to match.
                    ArloLog.d("ArloBluetooth", "verified checksum matches")
                    // Returns the absolute path of the verified file for the caller to use.
                    return@withContext tempFilePath
                } else {
                    // A mismatch returns the same empty result as the other failures of the file
                    // stage.
                    return@withContext ""
                }
            } catch (e: Exception) {
                // Any exception in the file stage, such as failing to create the temp file or to
                // read it back for the checksum, is logged and becomes an empty result, unlike the
                // network stage, which throws ArloAPIError.
                ArloLog.d("ArloBluetooth", "Error saving file ${e.localizedMessage}")
                return@withContext ""
            } finally {
                // Closes the body's byte stream on every exit, including the early returns inside
                // the try; if byteStream() itself threw, inputStream is still null and nothing is
                // closed.
                inputStream?.close()
            }
        }

    /**
     * Get environment which can be one of dev or production.
     */
    private fun getEnvironment(): String {
        // Decides which environment both firmware endpoints are called with.
        return if (isDebugDevice()) "dev" else "production"
    }

    /**
     * Returns true if no device serial number is stored or it is on the always debug list, otherwise false.
     */
    private fun isDebugDevice(): Boolean {
        // Reads the private ArloSafe preferences; a missing bleDeviceSN key gives the default, and
        // a null from getString is also turned into an empty string.
        val sharedPref = AppArchitecture.applicationContext.getSharedPreferences(
            "ArloSafe", Context.MODE_PRIVATE
        )
        val bleDeviceSN = sharedPref.getString("bleDeviceSN", "") ?: ""
        // With no stored serial the device counts as a debug device, so firmware requests go to
        // dev.
        if (bleDeviceSN.isEmpty()) {
            return true
        }
        // Filled from the asset below; it stays empty if the asset cannot be read.
        val bleDeviceSNList: MutableList<String> = mutableListOf()
        try {
            // Each line of the bundled EVT-PVT1-SN.txt asset is taken as one serial number;
            // forEachLine closes the reader once the last line has been read.
            AppArchitecture.applicationContext.assets.open("EVT-PVT1-SN.txt").let { inputStream ->
                inputStream.bufferedReader().forEachLine {
                    bleDeviceSNList.add(it)
                }
            }
        } catch (e: Exception) {
            // A missing or unreadable asset is only logged; the empty list then makes every stored
            // serial map to production.
            ArloLog.d("ArloBluetooth", "Error reading SN file: $e")
        }
        // Exact, case-sensitive match against whole lines with no trimming: a stored X1 matches
        // only a line that is exactly X1, not one with trailing spaces.
        return bleDeviceSNList.contains(bleDeviceSN)
    }

    // Returns a callback that collects each serial number it receives into the given list
    private fun serialNumberCollector(validSerialNumbers: MutableList<String>): (String) -> Unit =
        { validSerialNumbers.add(it) }

    /**
     * Returns the hex checksum of the file computed with the given digest.
     */
    @Throws(IOException::class)
    private fun getCheckSumFromFile(digest: MessageDigest, filePath: String): String {
        // Opens the file downloadFirmware just wrote; a FileNotFoundException here is an
        // IOException and ends in that method's catch-all.
        val file = File(filePath)
        val fis = FileInputStream(file)
        // updateDigest returns the same instance it was given, so digest() here completes the hash
        // over the whole file and resets the digest.
        val byteArray = updateDigest(digest, fis).digest()
        fis.close()
        // downloadFirmware compares this string to the expected sum case-insensitively, so the
        // letter case of the hex digits does not matter there.
        return BluetoothDataUtils.byteArrayToHexString(byteArray)
    }

    /**
     * Feeds the whole stream into digest in chunks of STREAM_BUFFER_LENGTH bytes until read
     * returns -1, and leaves the stream open for the caller to close. Example: a 2500-byte file
     * gives updates of 1024, 1024 and 452 bytes before the end-of-stream read.
     */
    @Throws(IOException::class)
    private fun updateDigest(digest: MessageDigest, data: InputStream): MessageDigest {
        val buffer = ByteArray(STREAM_BUFFER_LENGTH)
        var read = data.read(buffer, 0, STREAM_BUFFER_LENGTH)
        // Only -1 ends the loop; a read of zero bytes just adds nothing to the digest and reads
        // again.
        while (read > -1) {
            // Only the first read bytes of the buffer are hashed, so stale data from a longer
            // earlier chunk never leaks into the digest.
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
        // Stays empty unless a success body carries a claim code, so a missing body, missing data
        // or missing code all give an empty string.
        var claimCode = ""
        ArloLog.d("ArloBluetooth", "Verify device claim")
        // The device calls use the authenticated data source and send the auth token and user id
        // with each request.
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()
        // The request pairs the device serial number with this phone's Android ID, plus the key id
        // and signed hash the caller supplies.
        val verifyDeviceDTO = VerifyDeviceDTO(serialNumber, DataUtils.getAndroidID(), bKeyId, signHash)

        ArloLog.d(
            "ArloBluetooth",
            "Verify claim use case: deviceId=- | uuid=- | birthDocumentId=- | signature=-"
        )

        // run yields the response itself only on success; all other statuses throw or suspend
        // inside it, with the same status handling as getFirmwareMetadata.
        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            arloBluetoothAPIDataSource.verifyDeviceClaim(
                AppArchitecture.getAuthToken(),
                AppArchitecture.getUserId(),
                verifyDeviceDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                 // Server errors become ServerError without the error body being read.
                 if (this.code() == SERVER_ERROR) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request.url}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != OK && this.code() != OK_201) {
                    // Null for an absent or empty error body; malformed JSON ends in the
                    // ParsingError catch.
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        UNAUTHORIZED -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request.url}, " +
                                        "code= ${this.code()}"
                            )
                            // Only an account-reset request of the active user throws here; all
                            // other unauthorized responses post the event below.
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request.url.encodedPath.
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    // Same extraction as getFirmwareMetadata: error over code,
                                    // reason over message, and the literal 999999 when data has
                                    // neither code key.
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
                                                "Error response: url= ${this.raw().request.url}, " +
                                                        "status = ${this.code()}, " +
                                                        "errorCode = $it, reason = $errorReason")
                                        }
                                        // The account-reset error carries only the code, not the
                                        // reason.
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        )
                                    } else {
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    }
                                }
                            }
                            // Reached for unauthorized responses that are not account-reset
                            // requests, or when no user is active.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    // Generic failure for any other status. Example: data {error: E2, reason:
                    // expired} becomes EndpointError(E2, expired).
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
                                "Error response: url= ${this.raw().request.url}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        // No parsable error body: no code and the fixed reason text.
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    // Success: the response itself is the value of run and therefore of the try.
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Timeouts, like unknown hosts and other I/O failures, map to ConnectionError after
            // the message is logged.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation so that cancelling the suspended unauthorized case is not
            // reported as a ParsingError.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Any other IllegalStateException is reported as a parsing failure.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Raised when the error body is not valid JSON.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        // A success status may still come with a null body, which leaves claimCode empty.
        val arloAPIResponseDTO = response.body()
        ArloLog.d("ArloBluetooth", "Verifying claim result: ${arloAPIResponseDTO?.success}")

        if (arloAPIResponseDTO != null) {
            // The nullable cast lets a null data field skip straight to the empty result.
            val claimDeviceDTO = arloAPIResponseDTO.data as VerifyDeviceResponseDTO?
            claimDeviceDTO?.let {
                val error = it.error
                val message = it.message
                // A success status can still carry an error; it is thrown only when both error and
                // message are present, so a body with only error E5 falls through to the claim
                // code check.
                if (error != null && message != null) {
                    throw LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(error, message)
                    )
                }
                // A null claim code keeps the empty default.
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
        // Uses the authenticated data source, like verifyDeviceClaim.
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()
        // The battery level may be null and is passed on unchanged; no MAC address is sent here,
        // unlike updateDevice.
        val devicePropertiesDTO = DevicePropertiesDTO(firmwareVersion, batteryLevel)
        // The connected client is this phone, identified by its Android ID with the fixed name
        // Android Device.
        val connectedClientDTO = ConnectedClientDTO( DataUtils.getAndroidID(),"Android Device")
        // The device type is always BLE; the caller's key id and claimCode are sent with the
        // serial number and model.
        val claimDTO = ClaimDeviceDTO(deviceName, "BLE", modelId,
            devicePropertiesDTO, serialNumber, connectedClientDTO,bKeyId, claimCode)
        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            // The status handling is the same as in verifyDeviceClaim; run yields the response
            // only on success.
            arloBluetoothAPIDataSource.claimDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(), claimDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                // Server errors become ServerError without the error body being read.
                if (this.code() == SERVER_ERROR) {
            FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request.url}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != OK && this.code() != OK_201) {
                    // Null for an absent or empty error body; malformed JSON ends in the
                    // ParsingError catch.
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        UNAUTHORIZED -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request.url}, " +
                                        "code= ${this.code()}"
                            )
                            // Only an account-reset request of the active user throws here; every
                            // other unauthorized response posts the event and suspends.
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request.url.encodedPath.
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    // Code and reason are chosen as in getFirmwareMetadata, e.g.
                                    // data {code: C3} gives code C3 and no reason.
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
                                                "Error response: url= ${this.raw().request.url}, " +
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
                            // Posted for all unauthorized responses not thrown above; the call
                            // then never returns a result.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    // Generic failure for any other status, with the fixed reason text when the
                    // body gave none.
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
                                "Error response: url= ${this.raw().request.url}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        // No parsable error body: no code and the fixed reason text.
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    // Success: the response becomes the value of the try.
                    ArloLog.d(this.TAG, "successful response ${this.body()}")
                    this
                }
            }

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Timeouts, unknown hosts and other I/O failures map to ConnectionError.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation so it is not reported as a ParsingError.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            // Raised when the error body is not valid JSON.
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        val arloAPIResponseDTO = response.body()

        if (arloAPIResponseDTO != null) {
            // data is cast only to log the number of devices the server returned; the result
            // depends on success alone.
            val claimDeviceDTO = arloAPIResponseDTO.data as BleDeviceResponseDTO?
            ArloLog.d("ArloBluetooth", "Claim device completed: device count=${claimDeviceDTO?.userDeviceSafeList?.size
                .toString()} | success=${arloAPIResponseDTO.success}")
            // Returns the server's success flag, which may be false even though the status was a
            // success.
            return arloAPIResponseDTO.success
        }

        // A success status with no body counts as a failed claim.
        return false
    }

    /**
     * Calls the Arlo web server to update a BLE device's name and properties.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun updateDevice(
        deviceId: String, deviceName: String?,
        batteryLevel: Int?, firmwareVersion: String, macAddress: String
    ): Boolean {
        ArloLog.d("ArloBluetooth", "Update device")
        // Uses the authenticated data source; the device is addressed by deviceId under the
        // current user.
        val arloBluetoothAPIDataSource = ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        // deviceName may be null and is passed on unchanged; the properties carry firmware
        // version, battery level and MAC address.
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
            // The status handling is the same as in verifyDeviceClaim; run yields the response
            // only on success.
            arloBluetoothAPIDataSource.updateDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
                deviceId, updateDeviceDTO
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                 // Server errors become ServerError without the error body being read.
                 if (this.code() == SERVER_ERROR) {
                 FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request.url}, " +
                            "code= ${this.code()}")
                     throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                 } else if (this.code() != OK && this.code() != OK_201) {
                    // Null for an absent or empty error body; malformed JSON ends in the
                    // ParsingError catch.
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        UNAUTHORIZED -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request.url}, " +
                                        "code= ${this.code()}"
                            )
                            // Only an account-reset request of the active user throws here; other
                            // unauthorized responses post the event and suspend.
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request.url.encodedPath.
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    // The code and reason are picked as in getFirmwareMetadata;
                                    // only the code goes into the error.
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
                                                "Error response: url= ${this.raw().request.url}, " +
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
                            // Posted for every unauthorized response not thrown above, including
                            // when no user is active.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    // Generic failure for any other status. Example: data {error: E7, message: not
                    // found} becomes EndpointError(E7, not found).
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
                                "Error response: url= ${this.raw().request.url}, " +
                                        "status = ${this.code()}, errorCode = $it, reason = $errorReason")
                        }
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                        )
                    } else {
                        // No parsable error body: no code and the fixed reason text.
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                } else {
                    // Success: the response becomes the value of the try.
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
            // Rethrows cancellation so it is not reported as a ParsingError.
            if (e is CancellationException) throw e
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
            // Returns the server's success flag from the body.
            return arloAPIResponseDTO.success
        }

        // A success status with no body counts as a failed update.
        return false
    }

    /**
     * Calls the Arlo web server to delete a BLE device.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun deleteDevice(deviceId: String): Boolean {
        ArloLog.d("ArloBluetooth", "Delete device")
        // Uses the authenticated data source; only the device id identifies what is deleted.
        val arloBluetoothAPIDataSource =
            ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            // The status handling is the same as in verifyDeviceClaim; run yields the response
            // only on success.
            arloBluetoothAPIDataSource.deleteDevice(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId(),
                deviceId
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
                // Server errors become ServerError without the error body being read.
                if (this.code() == SERVER_ERROR) {
               FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request.url}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != OK && this.code() != OK_201) {
                    // Null for an absent or empty error body; malformed JSON ends in the
                    // ParsingError catch.
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        UNAUTHORIZED -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request.url}, " +
                                        "code= ${this.code()}"
                            )
                            // Only an account-reset request of the active user throws here; other
                            // unauthorized responses post the event and suspend.
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request.url.encodedPath.
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    // The code and reason are picked as in getFirmwareMetadata;
                                    // only the code goes into the error.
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
                                                "Error response: url= ${this.raw().request.url}, " +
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
                            // Posted for every unauthorized response not thrown above; the delete
                            // then never returns.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    // Generic failure for any other status, carrying the parsed code and reason.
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
                                "Error response: url= ${this.raw().request.url}, " +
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
                    // Success: the response becomes the value of the try.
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
            // Rethrows cancellation so it is not reported as a ParsingError.
            if (e is CancellationException) throw e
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
            // Returns the server's success flag from the body.
            return arloAPIResponseDTO.success
        }

        // A success status with no body counts as a failed delete.
        return false
    }

    /**
     * Calls the Arlo web server to retrieve all BLE devices.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun getAllDevices(): List<BleDeviceEntity> {
        // Starts empty and is returned as is when the body is null, so callers get an empty list
        // rather than null.
        val bleDeviceEntities: MutableList<BleDeviceEntity> = ArrayList()

        ArloLog.d("ArloBluetooth", "Get all devices")
        val arloBluetoothAPIDataSource =
            ArloBluetoothAPIProvider.getInstance().getArloBluetoothAPIDataSource()

        val response = try {
            ArloLog.d(arloBluetoothAPIDataSource.TAG, "invoke endpoint")
            // The status handling is the same as in verifyDeviceClaim; run yields the response
            // only on success.
            arloBluetoothAPIDataSource.getAllDevices(
                AppArchitecture.getAuthToken(), AppArchitecture.getUserId()
            ).run {
                ArloLog.d(this.TAG, "response get ${this.raw()}")
    // Server errors become ServerError without the error body being read.
    if (this.code() == SERVER_ERROR) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= ${this.raw().request.url}, " +
                            "code= ${this.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                } else if (this.code() != OK && this.code() != OK_201) {
                    // Null for an absent or empty error body; malformed JSON ends in the
                    // ParsingError catch.
                    val errorResponseDTO = Gson().fromJson(this.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                    when (this.code()) {
                        UNAUTHORIZED -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${this.raw().request.url}, " +
                                        "code= ${this.code()}"
                            )
                            // Only an account-reset request of the active user throws here; other
                            // unauthorized responses post the event and suspend.
                            UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                if (this.raw().request.url.encodedPath.
                                    contains("hmsweb/user/$userId/account/reset")) {
                                    // The code and reason are picked as in getFirmwareMetadata;
                                    // only the code goes into the error.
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
                                                "Error response: url= ${this.raw().request.url}, " +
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
                            // Posted for every unauthorized response not thrown above; the listing
                            // then never returns.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            awaitCancellation() // The request stays suspended after posting the event
                        }
                    }

                    // Generic failure for any other status, carrying the parsed code and reason.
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
                                "Error response: url= ${this.raw().request.url}, " +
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
                    // Success: the response becomes the value of the try.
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
            // Rethrows cancellation so it is not reported as a ParsingError.
            if (e is CancellationException) throw e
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
            // A non-null cast: a success body must carry BleDeviceResponseDTO data, otherwise the
            // cast throws, and because it sits after the try no ArloAPIError mapping applies.
            val bleDevicesDTO = arloAPIResponseDTO.data as BleDeviceResponseDTO
            val devicesDTO = bleDevicesDTO.userDeviceSafeList
            // Devices are mapped one by one and keep the server's order.
            for (deviceDTO in devicesDTO) {
                val bleDeviceEntity = BleMapper.convertBleDeviceDTOToBleDeviceEntity(deviceDTO)
                bleDeviceEntities.add(bleDeviceEntity)
            }
        }
        return bleDeviceEntities
    }

    companion object {
        /**
         * Chunk size in bytes for the stream reads in updateDigest.
         */
        const val STREAM_BUFFER_LENGTH = 1024

        /**
         * The getter gets another JVM name because a property named instance would compile to
         * getInstance(), which would clash with the getInstance() function below.
         */
        @get:JvmName("instanceValue")
        val instance: BleDeviceAPIRepo by lazy {
            // lazy uses synchronized initialization by default, so concurrent first calls still
            // create only one repository.
            BleDeviceAPIRepo()
        }

        /**
         * JvmStatic lets Java callers write BleDeviceAPIRepo.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance() = instance
    }

}
