package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.UpdateUserDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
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

/**
 * This repository implements UserActions and keeps the active user in memory, so it starts as
 * null.
 */
class UserRepo : UserActions {

    companion object {

        fun getInstance(): UserRepo = instanceDelegate.value
    }

    private var activeUser: UserEntity? = null

    /**
     * This sends the optional profile fields to the backend and suspends until the response is
     * mapped. It returns true on success with a body. Failures throw
     * LocalizedDomainError.ArloAPIError, except the event-only unauthorized paths.
     */
    override suspend fun updateUserInformation(
        authCredentials: Pair<String, String>,
        dateOfBirth: String?,
        address: String?,
        phoneNumber: String?
    ): Boolean {
        // Only the first element of the credentials is logged. The second is passed to the
        // endpoint but never logged.
        ArloLog.d(TAG, "updateUserInformation ${authCredentials.first}")

        val authorizedArloAPIDataSource: ArloSafeAPIDataSource =
            AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()

        // The DTO takes phone, address and date of birth in that order, which is the reverse of
        // this method's parameters.
        val requestParams =
            UpdateUserDTO(
                phoneNumber,
                address,
                dateOfBirth
            )

        // The cast fails with ClassCastException if the provider returns another
        // ArloSafeAPIDataSource type. None of the catches below handle that.
        val restDataSource = authorizedArloAPIDataSource as RestDataSource

        try {
            ArloLog.d(restDataSource.TAG, "invoke endpoint")

            val response =
                authorizedArloAPIDataSource.updateUserInformation(
                    authCredentials.first,
                    authCredentials.second,
                    requestParams
                )

            // The response has already arrived here, so this block never waits on I/O. It turns
            // each status code into a value or an exception. The unauthorized paths that only post
            // an event never resume, so the caller stays suspended.
            val responseBody = suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->

                ArloLog.d(response.TAG, "response get ${response.raw()}")

                when (response.code()) {
                    201, 200 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }

                    // Handle Server errors
                    500 -> {
                        val url = response.raw().request().url()
                        val code = response.code()
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= $url, code= $code")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }

                    // Handle other responses
                    else -> {

                        // A null error body makes Gson return null, which leads to the generic
                        // error branches. A malformed body throws JsonSyntaxException out of this
                        // block, and the catch below turns it into ParsingError.
                        val responseErrorData =
                            Gson().fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )

                        if (response.code() == 401) {

                            val url = response.raw().request().url()
                            val code = response.code()
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= $url, code= $code")

                            // The active user is read through the shared instance, not through
                            // this object. The two only match if this repo is that instance.
                            val currentUser = getInstance().getActiveUser()
                            val currentUserId = currentUser?.userId

                            // No result is delivered after posting the event, so the call stays suspended.
                            if (currentUser == null || currentUserId == null)
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            else {

                                // On a 401, only the account reset path for the active user gets a
                                // detailed error thrown back to the caller. Every other 401 path
                                // just posts UnauthorizedResponseEvent.
                                if (response.raw().request().url().encodedPath()
                                        .contains("hmsweb/user/$currentUserId/account/reset")
                                ) {
                                    if (responseErrorData != null) {

                                        val errorData = responseErrorData.data

                                        // "reason" is preferred over "message". If the chosen key
                                        // holds a non-String, the result is null even if the other
                                        // key has text.
                                        val responseErrorReason: String? =
                                            when (errorData) {
                                                is LinkedTreeMap<*, *> -> {
                                                    when {
                                                        errorData.containsKey("reason") ->
                                                            errorData["reason"] as? String

                                                        errorData.containsKey("message") ->
                                                            errorData["message"] as? String

                                                        else -> null
                                                    }
                                                }

                                                else -> null
                                            }

                                        // The code defaults to "999999" when the data is not a map
                                        // or has neither key. It is null only when "error" or
                                        // "code" is present but not a String. For example,
                                        // {"code": 42} parses 42 as a number and gives null.
                                        val responseErrorCode: String? =
                                            when (errorData) {
                                                is LinkedTreeMap<*, *> -> {
                                                    when {
                                                        errorData.containsKey("error") ->
                                                            errorData["error"] as? String

                                                        errorData.containsKey("code") ->
                                                            errorData["code"] as? String

                                                        else -> "999999"
                                                    }
                                                }

                                                else -> "999999"
                                            }

                                        // The Crashlytics entry is skipped when the code is null,
                                        // even though the exception below is still thrown.
                                        if (responseErrorCode != null) {
                                            val errorUrl = response.raw().request().url()
                                            val status = response.code()
                                            FirebaseCrashlytics.getInstance()
                                                .log("Error response: url= $errorUrl, status = $status, errorCode = $responseErrorCode, reason = $responseErrorReason")
                                        }

                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                when (response.code()) {
                                                    401 -> {
                                                        ArloAPIErrorKind.UnAuthorisedResponse(
                                                            responseErrorCode
                                                        )
                                                    }

                                                    else -> {
                                                        ArloAPIErrorKind.EndpointError(
                                                            responseErrorCode,
                                                            responseErrorReason ?: "Unknown endpoint error has occurred"
                                                        )
                                                    }
                                                }
                                            )
                                        )
                                    } else
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                ArloAPIErrorKind.UnAuthorisedResponse()
                                            )
                                        )

                                } else
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }


                        } else {
                            if (responseErrorData != null) {

                                val errorData = responseErrorData.data

                                val responseErrorReason: String? =
                                    when (errorData) {
                                        is LinkedTreeMap<*, *> -> {
                                            when {
                                                errorData.containsKey("reason") ->
                                                    errorData["reason"] as? String

                                                errorData.containsKey("message") ->
                                                    errorData["message"] as? String

                                                else -> null
                                            }
                                        }

                                        else -> null
                                    }

                                // The same fallback rules apply as on the reset path: "999999"
                                // when the data is not a map or has no usable key, and null when
                                // the key holds a non-String.
                                val responseErrorCode: String? =
                                    when (errorData) {
                                        is LinkedTreeMap<*, *> -> {
                                            when {
                                                errorData.containsKey("error") ->
                                                    errorData["error"] as? String

                                                errorData.containsKey("code") ->
                                                    errorData["code"] as? String

                                                else -> "999999"
                                            }
                                        }

                                        else -> "999999"
                                    }

                                if (responseErrorCode != null) {
                                    val errorUrl = response.raw().request().url()
                                    val status = response.code()
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $errorUrl, status = $status, errorCode = $responseErrorCode, reason = $responseErrorReason")
                                }

                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        when (response.code()) {
                                            401 -> {
                                                ArloAPIErrorKind.UnAuthorisedResponse(
                                                    responseErrorCode
                                                )
                                            }

                                            else -> {
                                                ArloAPIErrorKind.EndpointError(
                                                    responseErrorCode,
                                                    responseErrorReason ?: "Unknown endpoint error has occurred"
                                                )
                                            }
                                        }
                                    )
                                )
                            } else
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(
                                            message = "Unknown endpoint error has occurred"
                                        )
                                    )
                                )
                        }

                    }
                }
            }

            // This returns true only for a 200 or 201 with a non-null body. A success status with
            // an empty body yields false rather than an error.
            return responseBody != null

        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalStateException: IllegalStateException) {
            illegalStateException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        } catch (ioException: IOException) {
            ioException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (jsonSyntaxException: JsonSyntaxException) {
            jsonSyntaxException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        }
    }
}
