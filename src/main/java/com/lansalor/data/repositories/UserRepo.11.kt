package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.pin.PinDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

class UserRepo : UserActions {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses share one UserRepo.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }

    private var activeUser: UserEntity? = null

    override suspend fun verifyPin(pin: String): Boolean {
        ArloLog.d(TAG, "verifyPin")
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val dto = PinDTO(pin)
        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            val response = dataSource.verifyPin(AppArchitecture.userId, AppArchitecture.authToken, dto)
            // The response has already arrived, so this block only turns each status branch into a
            // returned body or a thrown domain error.
            val result = suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    200, 201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }
                    500 -> {
                        val url = response.raw().request().url()
                        val code = response.code()
                        FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $code")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // Gson returns null for a null or empty error body, which leads to the
                        // fallback errors below. Malformed JSON throws JsonSyntaxException, which
                        // is caught at the end of the method and mapped to ParsingError.
                        val error = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )
                        // Crashlytics records every 401 before the reset-path check decides how it
                        // is handled.
                        if (response.code() == 401) {
                            val url = response.raw().request().url()
                            val code = response.code()
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                            val activeUser = instance.getActiveUser()
                            val activeUserId = activeUser?.userId
                            // A 401 from the account reset endpoint is reported as an error;
                            // any other 401 signals an unauthorized session.
                            if (activeUser != null && activeUserId != null && response.raw().request().url().encodedPath()
                                    .contains("hmsweb/user/$activeUserId/account/reset")
                            ) {
                                // A parseable body becomes a typed error. An empty or unparseable
                                // body becomes a bare UnAuthorisedResponse.
                                error?.let { errorDto ->
                                    val dataMap = errorDto.data as? LinkedTreeMap<*, *>
                                    // The error code is taken from "error" first, then "code". If
                                    // neither key exists, the code is "999999". If the key exists
                                    // but its value is not a string, the code is null.
                                    val errorCode = if (dataMap?.containsKey("error") == true) {
                                        dataMap["error"] as? String
                                    } else if (dataMap?.containsKey("code") == true) {
                                        dataMap["code"] as? String
                                    } else "999999"
                                    // The reason is taken from "reason" first, then "message". If
                                    // neither is present, the reason is null and EndpointError
                                    // gets the generic text.
                                    val reason = if (dataMap?.containsKey("reason") == true) {
                                        dataMap["reason"] as? String
                                    } else if (dataMap?.containsKey("message") == true) {
                                        dataMap["message"] as? String
                                    } else null
                                    val kind =
                                        if (response.code() == 401) ArloAPIErrorKind.UnAuthorisedResponse(
                                            errorCode
                                        ) else ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )

                                    // The detailed Crashlytics line is written only when an error
                                    // code was resolved. For example, {"code": 5} gives a null
                                    // code, so nothing is logged here.
                                    errorCode?.let {
                                        val errorUrl = response.raw().request().url()
                                        val status = response.code()
                                        FirebaseCrashlytics.getInstance()
                                            .log("Error response: url= $errorUrl, status = $status, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                } ?: continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                )
                            } else {
                                // Any other 401 is posted as an UnauthorizedResponseEvent on the
                                // default EventBus.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // Non-401, non-500 failures such as 400 or 403 are parsed the same way
                            // as the reset-path errors, but their kind is EndpointError.
                            error?.let { errorDto ->
                                val dataMap = errorDto.data as? LinkedTreeMap<*, *>
                                val errorCode = if (dataMap?.containsKey("error") == true) {
                                    dataMap["error"] as? String
                                } else if (dataMap?.containsKey("code") == true) {
                                    dataMap["code"] as? String
                                } else "999999"
                                val reason = if (dataMap?.containsKey("reason") == true) {
                                    dataMap["reason"] as? String
                                } else if (dataMap?.containsKey("message") == true) {
                                    dataMap["message"] as? String
                                } else null
                                // Here the status is never 401, so the result is EndpointError,
                                // carrying the resolved code and reason.
                                val kind =
                                    if (response.code() == 401) ArloAPIErrorKind.UnAuthorisedResponse(
                                        errorCode
                                    ) else ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )

                                errorCode?.let {
                                    val url = response.raw().request().url()
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                            } ?: continuation.resumeWithException(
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

            // A null body or a null success flag counts as a failed verification, not as an error.
            return result?.success ?: false
        } catch (e: SocketTimeoutException) {
            // localizedMessage can be null, in which case nothing is logged before the error is
            // rethrown.
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }
}
