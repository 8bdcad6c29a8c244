package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.SmartDeviceDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.SmartDeviceMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.smartDevices.SmartDeviceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

class UserRepo : UserActions {

    companion object {
        /**
         * Lazily created, shared instance. The reset check above reads the active user through it.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }

    private var activeUser: UserEntity? = null

    override suspend fun getSmartDevices(
        userId: String
    ): List<SmartDeviceEntity>? {
        ArloLog.d(TAG, "getSmartDevice $userId")
        // The request is sent with AppArchitecture's user id and token, not with the userId
        // argument, which is only logged.
        val source = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val dto = try {
            ArloLog.d(source.TAG, "invoke endpoint")
            val response = source.getSmartDevices(
                AppArchitecture.userId,
                AppArchitecture.authToken
            )
            // The response is already complete at this point. The coroutine wrapper only converts
            // each status code into either a returned body or a thrown domain error.
            suspendCancellableCoroutine<ArloAPIResponseDTO<List<SmartDeviceDTO>>?> {
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    // Both 200 and 201 count as success. The body may still be null, and that null
                    // flows out as a null result.
                    HttpURLConnection.HTTP_OK,
                    HttpURLConnection.HTTP_CREATED -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        it.resume(response.body())
                    }
                    // A 500 is reported as a server error without reading the error body.
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        val errorMessage =
                            "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(errorMessage)
                        it.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // Gson returns null for a null error body, so errorResponse is null both
                        // for an empty body and for a body whose JSON parses to null. Malformed
                        // JSON throws JsonSyntaxException, which the outer catch maps to a parsing
                        // error.
                        val errorResponse = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val unauthorizedMessage =
                                "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(unauthorizedMessage)
                            // An unauthorized account reset call is reported as an error; any other one posts an event
                            val userId = instance.getActiveUser()?.userId
                            // Only a 401 whose request path is the active user's account reset
                            // endpoint is turned into a thrown error here. Every other 401 falls
                            // through to the event below, so listeners react to expired sessions
                            // while a failed reset reaches the caller.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                if (errorResponse != null) {
                                    // Get the map containing error information
                                    val errorMap: Map<String, Any>? =
                                        errorResponse.data as? LinkedTreeMap

                                    val error: String? = when {
                                        errorMap?.containsKey("error") == true -> errorMap["error"] as? String
                                        // Same precedence as the general branch below: "error"
                                        // wins over "code", and "999999" is used when neither key
                                        // is present.
                                        errorMap?.containsKey("code") != true -> "999999"
                                        else -> errorMap["code"] as? String
                                    }

                                    val reason: String? = when {
                                        errorMap?.containsKey("reason") == true -> errorMap["reason"] as? String
                                        errorMap?.containsKey("message") == true -> errorMap["message"] as? String
                                        else -> null
                                    }

                                    val errorKind = if (response.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(error)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            error,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )
                                    }

                                    // The Crashlytics breadcrumb is logged only when an error code
                                    // was resolved.
                                    error?.let { errorNotNull ->
                                        val errorMessage =
                                            "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorNotNull, reason = $reason"
                                        FirebaseCrashlytics.getInstance().log(errorMessage)
                                    }
                                    it.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    it.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                                return@suspendCancellableCoroutine
                            }

                            // This posts the event and leaves the unauthorized handling to its
                            // subscribers.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            return@suspendCancellableCoroutine
                        }

                        if (errorResponse != null) {
                            // Get the map containing error information
                            val errorMap: Map<String, Any>? =
                                errorResponse.data as? LinkedTreeMap

                            val error: String? = when {
                                errorMap?.containsKey("error") == true -> errorMap["error"] as? String
                                // When the data map has no "error" key and no "code" key, the
                                // fixed code "999999" stands in. A missing or non-string "code"
                                // value yields null, and a map that failed the LinkedTreeMap cast
                                // also gets "999999".
                                errorMap?.containsKey("code") != true -> "999999"
                                else -> errorMap["code"] as? String
                            }

                            val reason: String? = when {
                                // "reason" is preferred over "message". When neither is present,
                                // the endpoint error gets the fixed fallback text instead.
                                errorMap?.containsKey("reason") == true -> errorMap["reason"] as? String
                                errorMap?.containsKey("message") == true -> errorMap["message"] as? String
                                else -> null
                            }

                            val errorKind = if (response.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(error)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    error,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // Inside this lambda, `it` is the error code, not the continuation.
                            // The continuation's `it` applies again after the block closes.
                            error?.let {
                                val errorMessage =
                                    "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $it, reason = $reason"
                                FirebaseCrashlytics.getInstance().log(errorMessage)
                            }
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    errorKind
                                )
                            )
                        } else {
                            it.resumeWithException(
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
            // SocketTimeoutException and UnknownHostException are subclasses of IOException. They
            // must stay above the IOException catch, or that broader catch would take them first.
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // IllegalStateException is mapped to a parsing error, the same as JsonSyntaxException.
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        ArloLog.d(source.TAG, "getSmartDevices ${dto?.data}")
        // Returns null when the DTO or its data is null. Otherwise it returns the mapped entity
        // list, which may be empty.
        dto?.data?.let {
            return SmartDeviceMapper.convertSmartDeviceListDTOToSmartDeviceEntityList(it)
        }

        return null
    }

}
