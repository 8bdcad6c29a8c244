package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceRequestDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * Implements GeofenceActions against the authorized backend data source; callers use the shared
 * lazily created instance.
 */
internal class GeofenceRepo : GeofenceActions {

    companion object {

        val instance: GeofenceRepo by lazy { GeofenceRepo() }
    }

    /**
     * Returns true only when the backend answers 200 or 201 with a body whose success flag is set.
     * A 200 with an empty body returns false. Failures surface as
     * LocalizedDomainError.ArloAPIError.
     */
    override suspend fun updateGeofence(locationId: String, familyId: String, geofenceEntity: GeofenceEntity): Boolean {

        val request = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        val updatedGeofences = GeofenceRequestDTO(
            geofenceEntity.address,
            geofenceEntity.latitude,
            geofenceEntity.longitude,
            geofenceEntity.name,
            geofenceEntity.radius,
            familyId
        )

        // The same data source object serves as the endpoint caller and as the logging tag source,
        // so it must implement both roles.
        val restDataSource = request as RestDataSource

        val successResponse: ArloAPIResponseDTO? = try {

            ArloLog.d(restDataSource.TAG, "invoke endpoint")

            // The response is already complete here, so the coroutine below only maps status codes
            // to a result or an exception.
            val call = request.updateGeofence(
                AppArchitecture.authToken,
                locationId,
                updatedGeofences
            )

            suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(call.TAG, "response get ${call.raw()}")

                when (call.code()) {
                    200, 201 -> {
                        ArloLog.d(call.TAG, "successful response ${call.body()}")
                        // The body may be null, which makes the function return false rather than
                        // throw.
                        continuation.resume(call.body())
                    }

                    // A 500 is logged and reported as a ServerError without reading the error
                    // body.
                    500 -> {
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= ${call.raw().request.url}, code= ${call.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }

                    else -> {
                        // The error body is parsed for every status other than 200, 201 and 500. A
                        // null or empty body gives a null errorResponse.
                        val errorResponse: ArloAPIResponseDTO? =
                            Gson().fromJson(call.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (call.code() == 401) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${call.raw().request.url}, code= ${call.code()}")

                            // With no active user, the unauthorized event is broadcast, as it is
                            // for any URL other than the account reset path.
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                // Only a failed account reset is reported to the caller; any other
                                // unauthorized response is broadcast instead.
                                if (call.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                    if (errorResponse != null) {
                                        // Gson maps a JSON object into LinkedTreeMap. Any other
                                        // shape of data leaves errorData null.
                                        val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                                        // "error" takes precedence over "code". For example,
                                        // {"error":"E1","code":"C1"} gives "E1". A map with
                                        // neither key, or a null errorData, gives "999999". A
                                        // non-string value gives null.
                                        val errorCode = when {
                                            errorData?.containsKey("error") == true -> errorData["error"] as? String
                                            errorData?.containsKey("code") != true -> "999999"
                                            else -> errorData?.get("code") as? String
                                        }
                                        // "reason" takes precedence over "message". With neither
                                        // key present, the reason is null.
                                        val reason = when {
                                            errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                            errorData?.containsKey("message") == true -> errorData["message"] as? String
                                            else -> null
                                        }
                                        // Inside this branch the status is always 401, so the kind
                                        // is UnAuthorisedResponse carrying the extracted code.
                                        val kind: ArloAPIErrorKind = if (call.code() == 401) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode,
                                                reason ?: "Unknown endpoint error has occurred"
                                            )
                                        }
                                        // A null error code skips the Crashlytics log, but the
                                        // error is still thrown.
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance()
                                                .log("Error response: url= ${call.raw().request.url}, status = ${call.code()}, errorCode = $it, reason = $reason")
                                        }
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                    } else {
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                        )
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: run {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else if (errorResponse != null) {
                            val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                            val errorCode = when {
                                errorData?.containsKey("error") == true -> errorData["error"] as? String
                                errorData?.containsKey("code") != true -> "999999"
                                else -> errorData?.get("code") as? String
                            }
                            val reason = when {
                                errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                errorData?.containsKey("message") == true -> errorData["message"] as? String
                                else -> null
                            }
                            val kind: ArloAPIErrorKind = if (call.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                // A missing reason falls back to a fixed generic message.
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${call.raw().request.url}, status = ${call.code()}, errorCode = $it, reason = $reason")
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                        } else {
                            // An unparseable or empty error body still yields an EndpointError
                            // rather than a null result.
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")
                                )
                            )
                        }
                    }
                }
            }

        } catch (connectionError: SocketTimeoutException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (connectionError: UnknownHostException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (parsingError: IllegalStateException) {
            parsingError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (connectionError: IOException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (parsingError: JsonSyntaxException) {
            parsingError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        ArloLog.d(request.TAG, "update geofence: $locationId")

        // A null response counts as failure.
        return successResponse != null && successResponse.success
    }

}
