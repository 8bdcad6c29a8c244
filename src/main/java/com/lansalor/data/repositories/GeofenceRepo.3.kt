package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.GeofenceMapper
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

class GeofenceRepo : GeofenceActions {

    companion object {
        /** GeofenceRepo is singleton */
        private val instance by lazy {
            GeofenceRepo()
        }

        @JvmStatic
        fun getInstance(): GeofenceRepo {
            return instance
        }
    }

    override suspend fun getUserActiveGeofences(memberId: String)
    : List<GeofenceEntity>? {

        val apiSource = AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()

        val response: ArloAPIResponseDTO? = try {
            ArloLog.d(apiSource.TAG, "invoke endpoint")
            val authToken = AppArchitecture.getAuthToken()
            val responseDTO = apiSource.getActiveUserGeofences(authToken, memberId)
            // The HTTP call has already completed above, so every branch decides synchronously
            // whether to resume with the body or with a domain error.
            suspendCancellableCoroutine { continuation ->

                ArloLog.d(responseDTO.TAG, "response get ${responseDTO.raw()}")
                when (responseDTO.code()) {
                    // Both 200 and 201 count as success, and the body may be null, which the
                    // caller turns into an empty list.
                    200, 201 -> {
                        ArloLog.d(responseDTO.TAG, "successful response ${responseDTO.body()}")
                        continuation.resume(responseDTO.body())
                    }

                    // A 500 skips reading the error body and always maps to ServerError.
                    500 -> {
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${responseDTO.raw().request.url}, code= ${responseDTO.code()}")
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }

                    else -> { // general endpoint errors like 404 etc.
                        val gson = Gson()
                        // The error body can be read only once. A null or empty body makes
                        // errorResponse null, which selects the generic fallback branches below.
                        val errorResponse =
                            gson.fromJson(responseDTO.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (responseDTO.code() == 401) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${responseDTO.raw().request.url}, code= ${responseDTO.code()}")
                            val userId = UserRepo.getInstance().getActiveUser()?.userId
                            var isPasswordResetCall: Boolean = false
                            userId?.let {
                                // The password reset endpoint is detected by matching its path
                                // against the active user's id. With no active user, every 401
                                // takes the event path.
                                isPasswordResetCall = responseDTO.raw().request.url.encodedPath.contains("hmsweb/user/${it}/account/reset")
                            }

                            if (isPasswordResetCall) {
                                if (errorResponse != null) {
                                    val mp = errorResponse.data as? LinkedTreeMap<String, Any>
                                    // "error" takes precedence over "code". "999999" is used only
                                    // when neither key exists. If the key exists but holds a
                                    // non-string, for example the number 42, the cast gives null
                                    // instead.
                                    val errorCode = if (mp != null && mp.containsKey("error")) {
                                        mp["error"] as? String
                                    } else if (mp != null && mp.containsKey("code")) {
                                        mp["code"] as? String
                                    } else "999999"

                                    // "reason" takes precedence over "message". When neither key
                                    // is present, the EndpointError falls back to a fixed message.
                                    val reason = if (mp != null && mp.containsKey("reason")) {
                                        mp["reason"] as? String
                                    } else if (mp != null && mp.containsKey("message")) {
                                        mp["message"] as? String
                                    } else null

                                    // Inside this 401-only branch, this always yields
                                    // UnAuthorisedResponse carrying the parsed errorCode.
                                    val clientError: ArloAPIErrorKind = if (responseDTO.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )
                                    }
                                    // Crashlytics logs only when an error code is known, so a null
                                    // errorCode from a non-string field is not logged.
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${responseDTO.raw().request.url}, status = ${responseDTO.code()}, errorCode = ${errorCode}, reason = ${reason}")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            clientError
                                        )
                                    )
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Outside the password reset call, a 401 is broadcast as
                                // UnauthorizedResponseEvent for app-wide handling instead of
                                // resuming with an error.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // Non-401 client errors such as 404 are mapped to EndpointError using
                            // the code and reason parsed from the error body's data map.
                            if (errorResponse != null) {
                                val mp = errorResponse.data as? LinkedTreeMap<String, Any>
                                val errorCode = if (mp != null && mp.containsKey("error")) {
                                    mp["error"] as? String
                                } else if (mp != null && mp.containsKey("code")) {
                                    mp["code"] as? String
                                } else "999999"

                                val reason = if (mp != null && mp.containsKey("reason")) {
                                    mp["reason"] as? String
                                } else if (mp != null && mp.containsKey("message")) {
                                    mp["message"] as? String
                                } else null

                                // Because this branch never sees a 401, clientError is always an
                                // EndpointError here.
                                val clientError: ArloAPIErrorKind = if (responseDTO.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                                errorCode?.let {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${responseDTO.raw().request.url}, status = ${responseDTO.code()}, errorCode = ${errorCode}, reason = ${reason}")
                                }
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        clientError
                                    )
                                )
                            } else {
                                // With no parseable error body, the error carries only the generic
                                // message and no code.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(
                                            errorMessage = "Unknown endpoint error has occurred"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (skt: SocketTimeoutException) {
            skt.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unk: UnknownHostException) {
            unk.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ise: IllegalStateException) {
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (io: IOException) {
            io.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (js: JsonSyntaxException) {
            js.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        ArloLog.d(apiSource.TAG, "get active geofences for family member ${memberId}")

        // This always returns a list and never null, despite the nullable return type. A missing
        // body or missing data gives an empty list.
        var geofences: MutableList<GeofenceEntity> = mutableListOf()
        response?.let {
            (response.data as GeofenceResponseDTO?)?.let { e ->
                val addrs = GeofenceMapper.convertGeofenceResponseDTOToGeofenceEntities(e)
                geofences.addAll(addrs)
            }
        }
        return geofences
    }

}
