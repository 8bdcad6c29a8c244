package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.AddGeofenceResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceRequestDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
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
import retrofit2.Response

class GeofenceRepo : GeofenceActions {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still create a
         * single instance.
         */
        val instance: GeofenceRepo by lazy { GeofenceRepo() }
    }

    /**
     * Returns the new location id, or null when the backend answers 200/201 without usable data.
     * Every failure surfaces as LocalizedDomainError.ArloAPIError.
     */
    override suspend fun addGeofence(geofenceEntity: GeofenceEntity, familyId: String): String? {

        val localDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        // 1. Create the request data transfer object
        val geofenceRequestDTO = GeofenceRequestDTO(
            geofenceEntity.address,
            geofenceEntity.latitude,
            geofenceEntity.longitude,
            geofenceEntity.name,
            geofenceEntity.radius,
            familyId
        )

        // 2. Send to backend
        val responseBody: ArloAPIResponseDTO? = try {
            ArloLog.d(localDataSource.TAG, "invoke endpoint")
            val response: Response<ArloAPIResponseDTO> =
                localDataSource.addGeofence(AppArchitecture.authToken, geofenceRequestDTO)
            // The response is already in hand, so this block runs straight through. Every branch
            // must resume the continuation or it stays suspended. Exceptions raised inside it
            // propagate to the catch clauses below.
            suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    // OK
                    200, 201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // Both 200 and 201 count as success. A success response with no body
                        // resumes with null, and the method then returns null.
                        continuation.resume(response.body())
                    }
                    // Server errors are reported without parsing the error body
                    500 -> {
                        // A 500 is logged with only its URL and status code. The body is not read,
                        // so no backend error code reaches the caller.
                        FirebaseCrashlytics.getInstance().run {
                            log("Server error response: url= ${response.raw().request().url()}, code= ${response.code()}")
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // Here we parse the error body into DTO object and gather information
                        val gson = Gson()
                        // A null error body string makes Gson return null, which leads to the
                        // generic endpoint error. A malformed body throws JsonSyntaxException,
                        // which becomes a ParsingError. Reading the body can also throw
                        // IOException, which becomes a ConnectionError.
                        val responseDTO: ArloAPIResponseDTO? = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        // Check unauthorised (logout) situation; account reset requests report the error instead
                        if (response.code() == 401) {
                            FirebaseCrashlytics.getInstance().run {
                                log("Unauthorized response: url= ${response.raw().request().url()}, code= ${response.code()}")
                            }
                            val currentUser = UserRepo.instance.getActiveUser()
                            val currentUserId = currentUser?.userId
                            // Without an active user or user id, the path cannot be matched
                            // against a user-specific reset endpoint. The logout event is posted
                            // instead, and the continuation is not resumed.
                            if (currentUser == null || currentUserId == null) {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            else if ((response.raw().request().url().encodedPath().contains("hmsweb/user/$currentUserId/account/reset"))) {
                                if (responseDTO != null) {
                                    val errorObject = (responseDTO.data as? LinkedTreeMap<*, *>)
                                    // The error code is taken from "error" first, then "code". The
                                    // "999999" fallback applies only when neither key is present.
                                    // A key whose value is not a String yields null, for example
                                    // {"error": 42} gives null rather than "999999".
                                    val errorCode = if (errorObject?.containsKey("error") == true) {
                                        errorObject["error"] as? String
                                    } else {
                                        if (errorObject?.containsKey("code") == true) {
                                            errorObject["code"] as? String
                                        }
                                        else {
                                            "999999"
                                        }
                                    }
                                    // The reason prefers "reason" over "message". It stays null
                                    // when neither key is present or the value is not a String.
                                    val reason = if (errorObject?.containsKey("reason") == true) {
                                        errorObject["reason"] as? String
                                    }else {
                                        if (errorObject?.containsKey("message") == true) {
                                            errorObject["message"] as? String
                                        } else {
                                            null
                                        }
                                    }
                                    // On this path the status is 401, so the result is
                                    // UnAuthorisedResponse carrying the parsed code.
                                    val error = if (response.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    }
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().run {
                                            log("Error response: url= ${response.raw().request().url()}," +
                                                    " status = ${ response.code() }, errorCode = $errorCode, reason = $reason")
                                        }
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                                } else {
                                    // A 401 reset response with an unparsable or empty body still
                                    // reports UnAuthorisedResponse, with no error code.
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            }
                            // Otherwise the continuation is left unresumed after the logout event
                            else EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            // Check endpoint error
                            if (responseDTO != null) {
                                val errorObject = (responseDTO.data as? LinkedTreeMap<*, *>)
                                // Same lookup order as the 401 branch: "error", then "code", then
                                // "999999" when both keys are absent.
                                val errorCode = if (errorObject?.containsKey("error") == true) {
                                    errorObject["error"] as? String
                                } else {
                                    if (errorObject?.containsKey("code") == true) {
                                        errorObject["code"] as? String
                                    }
                                    else {
                                        "999999"
                                    }
                                }
                                // The reason falls back from "reason" to "message" to null. A null
                                // reason is replaced by a default text when the EndpointError is
                                // built.
                                val reason = if (errorObject?.containsKey("reason") == true) {
                                    errorObject["reason"] as? String
                                }else {
                                    if (errorObject?.containsKey("message") == true) {
                                        errorObject["message"] as? String
                                    } else {
                                        null
                                    }
                                }
                                val error = if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                }
                                // Only responses that yield an error code are logged to
                                // Crashlytics, so a non-String "error" or "code" value goes
                                // unreported.
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().run {
                                        log("Error response: url= ${response.raw().request().url()}," +
                                                " status = ${ response.code() }, errorCode = $errorCode, reason = $reason")
                                    }
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                            } else {
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")
                                    )
                                )
                            }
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
        ArloLog.d(localDataSource.TAG, "add geofence")
        // Null data or a null body yields a null locationId. Any non-null data that is not an
        // AddGeofenceResponseDTO throws ClassCastException, which is outside the try block and is
        // not converted into a domain error.
        val addGeofenceResponseDTO: AddGeofenceResponseDTO? = responseBody?.data as AddGeofenceResponseDTO?
        return addGeofenceResponseDTO?.locationId
    }
}
