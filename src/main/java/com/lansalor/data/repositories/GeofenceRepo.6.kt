package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.GeofenceMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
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

class GeofenceRepo: GeofenceActions {

    companion object {
         fun getInstance(): GeofenceRepo = instance
    }

    /**
     * The call is a suspend function. Besides returning, it can throw
     * LocalizedDomainError.ArloAPIError, or it can stay suspended on an unauthorised response.
     */
    override suspend fun getGeofenceConfiguration(locationId: String, familyId: String, memberId: String): GeofenceConfigurationEntity? {

        val dataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource

        ArloLog.d(dataSource.TAG, "get geofence configuration for family member $memberId at location $locationId")

        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")

            val familyMemberArloAPIResponse = dataSource.getGeofenceConfiguration(
                AppArchitecture.getAuthToken(),
                locationId,
                familyId,
                memberId)

            ArloLog.d(familyMemberArloAPIResponse.TAG, "response get ${familyMemberArloAPIResponse.raw()}")

            when {
                // Only status 500 counts as a server error. Other 5xx codes go to the generic else
                // branch.
                familyMemberArloAPIResponse.code() == 500 -> {
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${familyMemberArloAPIResponse.raw().request.url}, code= ${familyMemberArloAPIResponse.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                familyMemberArloAPIResponse.code() == 401 -> {
                    // A missing or empty error body makes Gson return null, which leads to the
                    // plain UnAuthorisedResponse below.
                    val errorResponse = Gson().fromJson<ArloAPIResponseDTO>(familyMemberArloAPIResponse.errorBody()?.string(),  ArloAPIResponseDTO::class.java)
                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${familyMemberArloAPIResponse.raw().request.url}, code= ${familyMemberArloAPIResponse.code()}")
                    val activeUserId = UserRepo.getInstance().getActiveUser()?.userId
                    // Only a 401 from the account reset path is mapped to a domain error that the
                    // caller receives.
                    if (activeUserId != null &&
                        familyMemberArloAPIResponse.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                        if (errorResponse != null) {
                            var code: String? = null
                            var errorReason: String? = null
                            // Gson deserialises an untyped data field into a LinkedTreeMap. Any
                            // other shape leaves data null, which gives code "999999".
                            val data = errorResponse.data as? LinkedTreeMap<Any?, Any?>

                            // "error" wins over "code". If neither key exists, "999999" is used.
                            // If the key exists but its value is not a String, code is null, and
                            // the Crashlytics error log below is skipped.
                            code = if (data?.containsKey("error") == true) {
                                data["error"] as? String
                            } else if (data?.containsKey("code") == true) {
                                data["code"] as? String
                            } else {
                                "999999"
                            }

                            // "reason" wins over "message". If neither is present, errorReason
                            // stays null.
                            errorReason = if (data?.containsKey("reason") == true) {
                                data["reason"] as? String
                            } else if (data?.containsKey("message") == true) {
                                data["message"] as? String
                            } else {
                                null
                            }

                            val errorKind = if (familyMemberArloAPIResponse.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode = code)
                            } else {
                                ArloAPIErrorKind.EndpointError(errorCode = code, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                            }
                            if (code != null) {
                                FirebaseCrashlytics.getInstance().log("Error response: url= ${familyMemberArloAPIResponse.raw().request.url}, status = ${familyMemberArloAPIResponse.raw().code}, errorCode = $code, reason = $errorReason")
                            }
                            throw LocalizedDomainError.ArloAPIError(errorKind)
                        } else {
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                        }
                    } else {
                        // Other 401 responses are not turned into an error here. Listeners of
                        // UnauthorizedResponseEvent handle them, and this call never returns.
                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                        // No result is delivered here; the call stays suspended until it is cancelled
                        awaitCancellation()
                    }
                }
                // Both 200 and 201 count as success. Any other 2xx code is treated as an error by
                // the else branch.
                familyMemberArloAPIResponse.code() == 200 || familyMemberArloAPIResponse.code() == 201 -> {
                    ArloLog.d(familyMemberArloAPIResponse.TAG, "successful response ${familyMemberArloAPIResponse.body()}")

                    // A null data field passes the nullable cast. The branch is then left without
                    // returning, and the method falls through to return null.
                    if (familyMemberArloAPIResponse.body()?.data as GeofenceConfigurationDTO? != null) {
                        return GeofenceMapper.convertGeofenceConfigurationDTOToGeofenceConfigurationEntity(familyMemberArloAPIResponse.body()?.data as GeofenceConfigurationDTO)
                    }
                }
                else -> {
                    // Same parsing rules as the 401 case. For example, a 404 with data
                    // {"code":"X","message":"m"} gives EndpointError(errorCode = "X", errorMessage
                    // = "m").
                    val errorResponse = Gson().fromJson<ArloAPIResponseDTO>(familyMemberArloAPIResponse.errorBody()?.string(),  ArloAPIResponseDTO::class.java)
                    if (errorResponse != null) {
                        var code: String? = null
                        var errorReason: String? = null
                        val data = errorResponse.data as? LinkedTreeMap<Any?, Any?>

                        code = if (data?.containsKey("error") == true) {
                            data["error"] as? String
                        } else if (data?.containsKey("code") == true) {
                            data["code"] as? String
                        } else {
                            "999999"
                        }

                        errorReason = if (data?.containsKey("reason") == true) {
                            data["reason"] as? String
                        } else if (data?.containsKey("message") == true) {
                            data["message"] as? String
                        } else {
                            null
                        }

                        val errorKind = if (familyMemberArloAPIResponse.code() == 401) {
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode = code)
                        } else {
                            ArloAPIErrorKind.EndpointError(errorCode = code, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                        }
                        if (code != null) {
                            FirebaseCrashlytics.getInstance().log("Error response: url= ${familyMemberArloAPIResponse.raw().request.url}, status = ${familyMemberArloAPIResponse.raw().code}, errorCode = $code, reason = $errorReason")
                        }
                        throw LocalizedDomainError.ArloAPIError(errorKind)
                    } else {
                        // A missing or unparsable error body still produces an EndpointError, so
                        // callers always receive a domain error for non-success codes.
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
                    }
                }
            }
        } catch (err: Throwable) {
            // SocketTimeoutException and UnknownHostException are IOExceptions, so their branches
            // must stay above the IOException branch. Domain errors thrown in the try block and
            // coroutine cancellation from awaitCancellation reach the else branch and are rethrown
            // unchanged.
            when (err) {
                is SocketTimeoutException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }

                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is UnknownHostException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is IllegalStateException -> {
                    // Gson can signal a body of the wrong shape with IllegalStateException, so it
                    // is reported as a parsing error rather than a connection error.
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                is IOException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is JsonSyntaxException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                else -> {
                    throw err
                }
            }
        }
        // Reached only on a 200 or 201 whose body or data is null. Every other path returns a
        // mapped entity, throws, or suspends.
        return null
    }

}
