package com.lansalor.ble.data

import com.lansalor.ble.data.datasource.UnauthorizedArloAPIProvider
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private suspend fun BleDeviceAPIRepo.downloadFirmware(url: String, md5Sum: String): String =
    withContext(Dispatchers.IO) {
        var responseBody: ResponseBody? = null
        val unauthorizedArloDataSource =
            UnauthorizedArloAPIProvider.getInstance().unauthorizedArloAPIDataSource
        ArloLog.d("ArloBluetooth", "Download file from $url")
        try {
            ArloLog.d(unauthorizedArloDataSource.TAG, "invoke endpoint")
            val response = unauthorizedArloDataSource.downloadFirmwareFile(
                environment,
                url
            )

            // The status is decided synchronously and the continuation is resumed inside the
            // block, so a 200 or 201 yields the body (possibly null) and every other branch throws
            // into the catch clauses below.
            responseBody = suspendCancellableCoroutine { continuation ->
                ArloLog.d(response.TAG, "response get " + response.raw())
                when (val statusCodeValue = response.code()) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                        ArloLog.d(response.TAG, "successful response " + response.body())
                        continuation.resume(response.body())
                    }
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= ${response.raw().request.url}, code= $statusCodeValue")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // Gson returns null for a null or empty error body, so errorValue may be
                        // null here and every later step null-checks it.
                        val errorValue = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )
                        // Error details are only taken when the parsed error is a ResponseBody
                        val hasErrorBody = errorValue != null && (errorValue as Any) is ResponseBody
                        val dataMap = errorValue?.data as? LinkedTreeMap<*, *>

                        // The "error" key takes precedence over "code". A parsed body with neither
                        // key gets the code "999999", while a null errorValue gives a null code.
                        val errorCode = errorValue?.let {
                            when {
                                dataMap?.containsKey("error") == true -> dataMap["error"] as? String
                                dataMap?.containsKey("code") == true -> dataMap["code"] as? String
                                else -> "999999"
                            }
                        }
                        // The "reason" key takes precedence over "message". Null is returned when
                        // neither key is present, and the EndpointError below then falls back to a
                        // generic text.
                        val errorReason = errorValue?.let {
                            when {
                                dataMap?.containsKey("reason") == true -> dataMap["reason"] as? String
                                dataMap?.containsKey("message") == true -> dataMap["message"] as? String
                                else -> null
                            }
                        }
                        // A 401 carries only the code, while other statuses carry both code and
                        // reason.
                        val errorKind =
                            if (statusCodeValue == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    errorReason ?: "Unknown endpoint error has occurred"
                                )
                            }
                        if (statusCodeValue == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${response.raw().request.url}, code= $statusCodeValue")

                            // The account reset endpoint gets an error result instead of the
                            // UnauthorizedResponseEvent; after posting the event no result is delivered
                            val userId = UserRepo.getInstance().activeUser?.userId

                            if (userId != null) {
                                // The reset path check uses contains on the encoded path, so any
                                // request whose path includes the reset segment matches,
                                // regardless of any prefix.
                                val path = response.raw().request.url.encodedPath
                                val accountResetPath = "hmsweb/user/$userId/account/reset"
                                if (!path.contains(accountResetPath)) {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                } else if (hasErrorBody) {
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance()
                                            .log("Error response: url= ${response.raw().request.url}, status = $statusCodeValue, errorCode = $errorCode, reason = $errorReason")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKind)
                                    )
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                    )
                                }
                            } else {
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

        ArloLog.d("ArloBluetooth", "download result success = ${responseBody != null}")
        // A null body on a successful status means no file is written, and an empty path signals
        // failure to the caller.
        if (responseBody == null) {
            return@withContext ""
        }

        var inputStream: InputStream? = null

        try {
            inputStream = responseBody!!.byteStream()
            ArloLog.d("ArloBluetooth", "file size = " + responseBody!!.contentLength())

            val dir = AppArchitecture.applicationContext.cacheDir
            ArloLog.d("ArloBluetooth", "cache dir = $dir")

            // A fresh unique file is created in the app cache for every call. Even on a checksum
            // mismatch, the path is not returned.
            val f = File.createTempFile("tmp", ".gbl", dir)
            val tempFilePath = f.absolutePath
            ArloLog.d("ArloBluetooth", "tmp file = $tempFilePath")

            val out = FileOutputStream(tempFilePath)
            // The use block closes the output stream before the checksum reads the file, so the
            // digest covers the fully flushed contents.
            out.use { out ->
                inputStream.copyTo(out)
                out.flush()
            }
            ArloLog.d("ArloBluetooth", "tmp file size= ${f.length()}")

            // checksum
            val md5 = MessageDigest.getInstance("MD5")
            // The file is hashed from disk rather than from the stream, so the checksum covers
            // exactly the bytes that were written.
            val checkSum = getCheckSumFromFile(md5, tempFilePath)
            ArloLog.d("ArloBluetooth", "downloaded file check sum = -")

            // compare checksums
            if (checkSum.equals(md5Sum, ignoreCase = true)) {
                ArloLog.d("ArloBluetooth", "verified checksum matches")
                return@withContext tempFilePath
            } else {
                return@withContext ""
            }
        } catch (e: Exception) {
            ArloLog.d("ArloBluetooth", "Error saving file ${e.localizedMessage}")
            return@withContext ""
        } finally {
            // The input stream is closed in every outcome, including the early return with a
            // successful checksum.
            inputStream?.close()
        }
    }
