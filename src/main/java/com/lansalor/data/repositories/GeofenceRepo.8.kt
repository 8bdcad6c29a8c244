package com.lansalor.data.repositories

import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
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

class GeofenceRepo : GeofenceActions {

    companion object {
        /**
         * Created on first access and shared afterwards. The class keeps no state of its own
         * between calls.
         */
        val instance by lazy { GeofenceRepo() }
    }

    // Deletes a geofence through the authorized API and maps failed responses to domain errors.
    override suspend fun removeGeofence(locationId: String): Boolean {
        val netResult: ArloAPIResponseDTO?
        val remoteDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        try {
            ArloLog.d(
                tag = remoteDataSource.TAG,
                message = "invoke endpoint"
            )
            val response = remoteDataSource.deleteGeofence(
                token = AppArchitecture.authToken,
                locationId = locationId
            )
            ArloLog.d(
                tag = response.TAG,
                message = "response get ${response.raw()}"
            )

            when (response.code()) {
                // Only 200 and 201 produce a result. A body that is null or has success not true
                // still makes the function return false instead of throwing.
                200, 201 -> {
                    ArloLog.d(
                        tag = response.TAG,
                        message = "successful response ${response.body()}"
                    )
                    netResult = response.body()
                }

                // A 500 skips body parsing entirely and always maps to ServerError.
                500 -> {
                    FirebaseCrashlytics.getInstance().log(
                        "Server error response: url= ${response.raw().request.url}, " +
                            "code= ${response.code()}"
                    )

                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ServerError()
                    )
                }

                else -> {
                    val error = response.errorBody()?.string()
                    // fromJson returns null for a null or empty error body, which leads to the
                    // generic errors in the else branch below.
                    val responseDTO = Gson().fromJson(
                        error,
                        ArloAPIResponseDTO::class.java
                    )

                    // The body was parsed before this check, so a malformed 401 body throws
                    // JsonSyntaxException and becomes a ParsingError without posting the event.
                    if (response.code() == 401) {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request.url}, " +
                                "code= ${response.code()}"
                        )
                        val activeUser = UserRepo.instance.activeUser
                        val userId = activeUser?.userId
                        // Only a 401 from this user's own account reset path skips the global
                        // unauthorized event. Every other 401, including one with no active user
                        // or no userId, posts the event and never returns.
                        if (
                            activeUser == null ||
                            userId == null ||
                            !response.raw().request.url.encodedPath.contains(
                                "hmsweb/user/$userId/account/reset"
                            )
                        ) {
                            // Subscribers to this event decide what happens next. This coroutine
                            // then waits until its scope is cancelled, so the error mapping below
                            // never runs for these 401s.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // The call is never completed here; it stays suspended until cancelled.
                            awaitCancellation()
                        }
                    }

                    // A response is logged only when an errorCode is known, so the generic no-body
                    // errors leave no log entry.
                    val logError = { errorCode: String?, reason: String? ->
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${response.raw().request.url}, " +
                                    "status = ${response.code()}, " +
                                    "errorCode = ${errorCode}, " +
                                    "reason = ${reason}"
                            )
                        }
                    }

                    if (responseDTO != null) {
                        // The error payload is read only when data deserialized as a map. Any
                        // other shape makes both lookups below fall through, giving errorCode
                        // "999999" and no reason.
                        val error = responseDTO.data as? LinkedTreeMap<String, Any>
                        // "error" takes priority over "code". For example, data
                        // {"code":"E1","error":"E2"} yields "E2". A present key whose value is not
                        // a String yields null, not "999999".
                        val errorCode = when {
                            error?.containsKey("error") == true -> error["error"] as? String
                            error?.containsKey("code") == true -> error["code"] as? String
                            else -> "999999"
                        }
                        // "reason" takes priority over "message". With neither present, the
                        // description falls back to the generic text.
                        val reason = when {
                            error?.containsKey("reason") == true -> error["reason"] as? String
                            error?.containsKey("message") == true -> error["message"] as? String
                            else -> null
                        }
                        // A 401 reaches here only for the account reset path, because other 401s
                        // stayed suspended above.
                        val kind = when (response.code()) {
                            401 -> ArloAPIErrorKind.UnAuthorisedResponse(
                                errorCode = errorCode
                            )

                            else -> ArloAPIErrorKind.EndpointError(
                                errorCode = errorCode,
                                description = reason ?: "Unknown endpoint error has occurred"
                            )
                        }
                        logError.invoke(errorCode, reason)
                        throw LocalizedDomainError.ArloAPIError(
                            kind = kind
                        )
                    } else {
                        throw LocalizedDomainError.ArloAPIError(
                            kind = when (response.code()) {
                                401 -> ArloAPIErrorKind.UnAuthorisedResponse()
                                else -> ArloAPIErrorKind.EndpointError(
                                    description = "Unknown endpoint error has occurred"
                                )
                            }
                        )
                    }
                }
            }
        } catch (throwable: Throwable) {
            when (throwable) {
                is SocketTimeoutException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is UnknownHostException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is IllegalStateException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ParsingError()
                    )
                }

                is IOException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is JsonSyntaxException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ParsingError()
                    )
                }

                else -> {
                    // Errors already mapped above, and the cancellation that ends
                    // awaitCancellation(), land here and are rethrown unchanged, so callers see
                    // the domain error or cancellation rather than a remapped kind.
                    throw throwable
                }
            }
        }

        ArloLog.d(
            tag = remoteDataSource.TAG,
            message = "remove geofence: $locationId"
        )
        // This returns true only when the parsed body exists and its success flag is exactly true.
        return netResult?.success == true
    }

}
