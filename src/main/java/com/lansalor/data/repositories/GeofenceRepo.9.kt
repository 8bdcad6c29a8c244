package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.UpdateGeofenceStatusDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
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
import retrofit2.Response

class GeofenceRepo private constructor() : GeofenceActions {

    companion object {

        /**
         * There is one shared instance, created on first access. The lazy initialisation is
         * thread-safe by default.
         */
        val instance: GeofenceRepo by lazy {
            GeofenceRepo()
        }
    }

    override suspend fun updateGeofenceStatus(
        locationId: String,
        type: String,
        latitude: Double,
        longitude: Double
    ): Boolean {
        // The data source and token are read on every call, so a token replaced between calls is
        // picked up.
        val arloBackendService =
            AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        val updateGeofenceEntryRequest =
            UpdateGeofenceStatusDTO(
                type = type,
                latitude = latitude,
                longitude = longitude
            )

        try {
            ArloLog.d(arloBackendService.TAG, "invoke endpoint")

            val authToken = AppArchitecture.authToken
            val response =
                arloBackendService.updateGeofenceStatus(
                    authToken,
                    locationId,
                    updateGeofenceEntryRequest
                )

            ArloLog.d(response.TAG, "response get ${response.raw()}")
            val responseBody: ArloAPIResponseDTO?
            when (response.code()) {
                // Only 200 and 201 count as success. Any other 2xx status goes to the error
                // branch.
                200, 201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    responseBody = response.body()
                }

                500 -> {
                    // A 500 is logged and mapped to a server error without reading the body. Other
                    // 5xx codes take the generic error path.
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request().url()}, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }

                else -> {
                    // The error body is parsed once, before the 401 split, so both branches share
                    // it. A missing or empty error body yields null here and falls through to the
                    // `kotlin.run` fallback. A malformed one throws `JsonSyntaxException`, which
                    // is reported as a parsing error.
                    val errorResponseBody: ArloAPIResponseDTO? = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java);

                    if (response.code() == 401) {

                        val message = "Unauthorized response: url= ${response.raw().request().url()}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(message)

                        val activeUser = UserRepo.instance.activeUser
                        val activeUserId = activeUser?.userId

                        // A 401 from any endpoint other than the active user's account reset path
                        // signs the session out. A 401 on that reset path is instead returned to
                        // the caller as an error. This always happens when there is no active user
                        // or no user id.
                        if(activeUser == null || activeUserId == null || !response.raw().request().url().encodedPath().contains("hmsweb/user/$activeUserId/account/reset")) {
                            // Subscribers to this event handle the unauthorized state globally.
                            // This call never returns a result to its own caller.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Never resumes; the call stays suspended until it is cancelled
                            awaitCancellation()
                        } else {
                            errorResponseBody?.let {
                                // Gson deserialises an untyped `data` object as a `LinkedTreeMap`.
                                // If `data` is any other shape, the cast gives null and the code
                                // falls back to "999999".
                                val responseData = it.data as? LinkedTreeMap<String, Any>

                                // "error" takes precedence over "code". A key that is present with
                                // a non-string value gives a null code rather than the fallback.
                                val errorCode = if (responseData?.containsKey("error") == true) {
                                    responseData["error"] as? String
                                } else if (responseData?.containsKey("code") == true) {
                                    responseData["code"] as? String
                                } else {
                                    "999999"
                                }

                                // "reason" takes precedence over "message". When neither is
                                // present, the reason stays null.
                                val errorReason = if (responseData?.containsKey("reason") == true) {
                                    responseData["reason"] as? String
                                } else if (responseData?.containsKey("message") == true) {
                                    responseData["message"] as? String
                                } else {
                                    null
                                }

                                val errorKind = if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode = errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode = errorCode, reason = errorReason ?: "Unknown endpoint error has occurred")
                                }

                                errorCode?.let { ecode ->
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                }

                                throw LocalizedDomainError.ArloAPIError(errorKind)
                            } ?: kotlin.run {
                                // On the reset path, a 401 with no parsable body still surfaces as
                                // unauthorized, with no error code.
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                            }
                        }
                    } else {
                        // Handle other errors
                        errorResponseBody?.let {
                            val responseData = it.data as? LinkedTreeMap<String, Any>

                            val errorCode = if (responseData?.containsKey("error") == true) {
                                responseData["error"] as? String
                            } else if (responseData?.containsKey("code") == true) {
                                responseData["code"] as? String
                            } else {
                                "999999"
                            }

                            val errorReason = if (responseData?.containsKey("reason") == true) {
                                responseData["reason"] as? String
                            } else if (responseData?.containsKey("message") == true) {
                                responseData["message"] as? String
                            } else {
                                null
                            }

                            val errorKind = if (response.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode = errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(errorCode = errorCode, reason = errorReason ?: "Unknown endpoint error has occurred")
                            }

                            errorCode?.let { ecode ->
                                FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                            }
                            throw LocalizedDomainError.ArloAPIError(errorKind)
                        } ?: kotlin.run {
                            // A non-401 error with no parsable body is reported with a generic
                            // reason and no code.
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(reason = "Unknown endpoint error has occurred"))
                        }
                    }
                }
            }

            // A null body, or a null `success` field, on a 2xx response is reported as false
            // rather than thrown.
            val isSuccess = responseBody?.success ?: false
            ArloLog.d(
                arloBackendService.TAG, "notify user $type $locationId"
            )

            return isSuccess
        } catch (timeout: SocketTimeoutException) {
            timeout.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unknownHost: UnknownHostException) {
            unknownHost.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalState: IllegalStateException) {
            illegalState.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ioError: IOException) {
            ioError.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (jsonSyntaxException: JsonSyntaxException) {
            jsonSyntaxException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }
}
