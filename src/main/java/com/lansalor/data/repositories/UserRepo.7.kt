package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.smartDevices.PlatformDTO
import com.lansalor.data.datasources.models.smartDevices.SmartDeviceDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus

/**
 * Repository that registers this device for push notifications with the backend and turns each
 * HTTP outcome into a Boolean or a LocalizedDomainError.ArloAPIError.
 */
class UserRepo : UserActions {

    /**
     * Returns true only on a 200 or 201 whose body reports success. Every other status throws,
     * except a 401 outside the account reset path, which suspends until cancelled.
     */
    override suspend fun registerSmartDevice(
        deviceName: String,
        pushToken: String,
        androidId: String,
        osVersion: String,
        deviceModel: String,
        appVersion: String
    ): Boolean {
        ArloLog.d(TAG, "registerSmartDevice $deviceName")

        val authorizedArloAPIProvider = AuthorizedArloAPIProvider.instance
        val authorizedArloAPIDataSource = authorizedArloAPIProvider.authorizedArloAPIDataSource
        // The platform name is always "android"; only the version and model fields vary by caller.
        val platDto = PlatformDTO("android", osVersion, deviceModel, appVersion)
        // Registration always sends the device as enabled and not pairing, keyed by androidId.
        val smartDeviceDTO = SmartDeviceDTO(
            name = deviceName,
            deviceToken = pushToken,
            enabled = true,
            deviceId = androidId,
            isDevicePairing = false,
            platformDTO = platDto
        )
        // If the data source is not a RestDataSource, this cast throws ClassCastException, which
        // none of the catch blocks below handle.
        with(authorizedArloAPIDataSource as RestDataSource) {
            try {
                ArloLog.d(TAG, "invoke endpoint")
                val response = authorizedArloAPIDataSource.registerSmartDevice(
                    userId = AppArchitecture.userId,
                    deviceId = androidId,
                    authToken = AppArchitecture.authToken,
                    smartDeviceDTO = smartDeviceDTO
                )
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                return when (response.code()) {

                    // A missing body or a null success flag counts as false rather than as an
                    // error.
                    200, 201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        val responseBody = response.body()
                        val successful = responseBody?.success
                        return successful ?: false
                    }

                    // A 500 skips error body parsing and always maps to ServerError after logging
                    // the URL to Crashlytics.
                    500 -> {
                        val url = response.raw().request().url()
                        val code = response.code()
                        val key = "Server error response: url= $url, code= $code"
                        FirebaseCrashlytics.getInstance().log(key)
                        throw LocalizedDomainError.ArloAPIError(
                            reason = ArloAPIErrorKind.ServerError()
                        )
                    }

                    else -> {
                        // Gson returns null for a null JSON string, so a missing error body leaves
                        // errorBody null and falls through to the run branches.
                        val errorBody = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        if (response.code() == 401) {
                            val url = response.raw().request().url()
                            val code = response.code()
                            val key = "Unauthorized response: url= $url, code= $code"
                            FirebaseCrashlytics.getInstance().log(key)
                            val activeUser: UserEntity? = instance.activeUser
                            val userId = activeUser?.userId
                            // Only a 401 on this user's account reset path becomes a thrown error.
                            // Any other 401, or one with no active user, goes through the
                            // unauthorized event instead.
                            if (activeUser != null && userId != null &&
                                response.raw().request()
                                    .url().encodedPath().contains("hmsweb/user/$userId/account/reset")
                            ) {
                                errorBody?.let {

                                    val data = it.data

                                    // "999999" is kept when data is not a JSON object. If "error"
                                    // or "code" holds a non-string value, the safe cast leaves
                                    // errorCode null and the Crashlytics log below is skipped.
                                    var errorCode: String? = "999999"
                                    var errorReason: String? = null

                                    // Gson deserializes an untyped data field as a LinkedTreeMap,
                                    // so only object-shaped payloads are searched for codes.
                                    if (data is LinkedTreeMap<*, *>) {
                                        // "error" takes precedence over "code" when both are
                                        // present.
                                        errorCode = if (data.containsKey("error")) {
                                            data["error"] as? String
                                        } else if (data.containsKey("code")) {
                                            data["code"] as? String
                                        } else {
                                            "999999"
                                        }

                                        // "reason" takes precedence over "message"; if neither is
                                        // present, the default text is supplied when the error is
                                        // built.
                                        errorReason = if (data.containsKey("reason")) {
                                            data["reason"] as? String
                                        } else if (data.containsKey("message")) {
                                            data["message"] as? String
                                        } else {
                                            null
                                        }
                                    }

                                    val reason = if (response.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorReason ?: "Unknown endpoint error has occurred"
                                        )
                                    }

                                    if (errorCode != null) {
                                        val url = response.raw().request().url()
                                        val code = response.code()
                                        val key =
                                            "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorReason"
                                        FirebaseCrashlytics.getInstance().log(key)
                                    }

                                    throw LocalizedDomainError.ArloAPIError(
                                        reason = reason
                                    )
                                } ?: run {
                                    throw LocalizedDomainError.ArloAPIError(
                                        reason = ArloAPIErrorKind.UnAuthorisedResponse()
                                    )
                                }

                            } else {
                                // Other listeners handle the expired session, so this call returns
                                // no value and suspends on the next line.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            // The unauthorized event takes over; this call never completes unless cancelled
                            awaitCancellation()
                        } else {
                            // Non-401 client errors follow the same extraction as above, but map
                            // to EndpointError carrying the code and reason.
                            errorBody?.let {

                                val data = it.data

                                var errorCode: String? = "999999"
                                var errorReason: String? = null

                                // A payload such as {"code":"123","message":"x"} yields errorCode
                                // "123" and errorReason "x".
                                if (data is LinkedTreeMap<*, *>) {
                                    errorCode = if (data.containsKey("error")) {
                                        data["error"] as? String
                                    } else if (data.containsKey("code")) {
                                        data["code"] as? String
                                    } else {
                                        "999999"
                                    }

                                    errorReason = if (data.containsKey("reason")) {
                                        data["reason"] as? String
                                    } else if (data.containsKey("message")) {
                                        data["message"] as? String
                                    } else {
                                        null
                                    }
                                }

                                val reason = if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        errorReason ?: "Unknown endpoint error has occurred"
                                    )
                                }

                                if (errorCode != null) {
                                    val url = response.raw().request().url()
                                    val code = response.code()
                                    val key =
                                        "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorReason"
                                    FirebaseCrashlytics.getInstance().log(key)
                                }

                                throw LocalizedDomainError.ArloAPIError(
                                    reason = reason
                                )
                            } ?: run {
                                // With no parseable body, the error carries only the default
                                // reason text.
                                throw LocalizedDomainError.ArloAPIError(
                                    reason = ArloAPIErrorKind.EndpointError(
                                        reason = "Unknown endpoint error has occurred"
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (socketTimeOutException: SocketTimeoutException) {
                socketTimeOutException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    reason = ArloAPIErrorKind.ConnectionError()
                )
            } catch (unknownHostException: UnknownHostException) {
                unknownHostException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    reason = ArloAPIErrorKind.ConnectionError()
                )
            } catch (illegalStateException: IllegalStateException) {
                illegalStateException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    reason = ArloAPIErrorKind.ParsingError()
                )
            } catch (ioEx: IOException) {
                ioEx.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    reason = ArloAPIErrorKind.ConnectionError()
                )
            } catch (jsonEx: JsonSyntaxException) {
                jsonEx.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    reason = ArloAPIErrorKind.ParsingError()
                )
            }
        }
    }



    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so every caller shares one UserRepo created on
         * first access.
         */
        private val instanceDelegate = lazy { UserRepo() }

        @JvmStatic
        val instance: UserRepo by instanceDelegate
    }
}
