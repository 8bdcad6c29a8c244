/*
 * Calls the subscription-plan endpoint with the current auth token and turns the HTTP response
 * into either the parsed body or a LocalizedDomainError.ArloAPIError. The status code is handled
 * inside suspendCancellableCoroutine. 200 and 201 resume with the body, and 500 resumes with a
 * server error. Any other code parses the error body with Gson to choose an error kind. A 401
 * first looks up the active user in UserRepo and, unless the request was that user's account-reset
 * path, posts an UnauthorizedResponseEvent on the default EventBus. Timeouts, unknown hosts and
 * other IOExceptions are logged to Crashlytics and rethrown as connection errors, and
 * IllegalStateException and JsonSyntaxException as parsing errors.
 */
package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.SubscriptionPlanResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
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
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * The null in the return type comes from the success branch: response.body() is nullable, so a 200
 * or 201 with no body resumes with null.
 */
internal suspend fun ArloSafeAPIDataSource.getSubscriptionPlanResult(): ArloAPIResponseDTO<SubscriptionPlanResponseDTO>? {
    try {
        ArloLog.d(TAG, "invoke endpoint")
        val authToken = AppArchitecture.authToken
        // This suspend call returns the response object whose status is examined below. Exceptions
        // it throws skip the status handling and go straight to the catch blocks.
        val response = this.getUserSubscriptionPlan(
            authToken,
            "SAFE"
        )
        // The when runs synchronously inside the block, and each branch that reaches a resume call
        // resumes the continuation exactly once.
        return suspendCancellableCoroutine { continuation ->
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            when (response.code()) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    continuation.resume(response.body())
                }
                HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    FirebaseCrashlytics.getInstance()
                        .log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                    continuation.resumeWithException(
                        LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.ServerError()
                        )
                    )
                }
                else -> {
                    // Gson returns null for a null error body. Malformed JSON throws
                    // JsonSyntaxException, which the catch at the bottom reports as a parsing
                    // error.
                    val error = Gson().fromJson(
                        response.errorBody()?.string(),
                        ArloAPIResponseDTO::class.java
                    )
                    // 401 gets its own path because an expired session is signalled app-wide
                    // through EventBus instead of being thrown to this caller.
                    if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                        FirebaseCrashlytics.getInstance()
                            .log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                        // The elvis after this let fires only when userId is null, because both
                        // branches inside the let evaluate to Unit. In that case the unauthorized
                        // event is posted as well.
                        val userId = UserRepo.instance.getActiveUser()?.userId
                        userId?.let {
                            // Only a 401 from this user's account-reset request is reported to the
                            // caller as an error. Any other 401 for a logged-in user posts the
                            // event.
                            if(response.raw().request.url.encodedPath.contains("hmsweb/user/$it/account/reset")) {
                                error?.let { errorInner ->
                                    var errorCode: String? = "999999"
                                    // Gson parses the untyped data field as a LinkedTreeMap, hence
                                    // this cast. For example, data {"error":"E1","reason":"bad"}
                                    // gives errorCode "E1" and reason "bad", and data
                                    // {"code":"C2","message":"m"} gives "C2" and "m". If data is
                                    // not a map, errorCode keeps its default and reason is null. A
                                    // non-string value under a present key makes that value null.
                                    val map = (errorInner.data as? LinkedTreeMap<*, *>)
                                    if (map != null && map.containsKey("error")) {
                                        errorCode = map["error"] as? String
                                    } else if (map != null && map.containsKey("code")) {
                                        errorCode = map["code"] as? String
                                    }
                                    val reason = if (map != null && map.containsKey("reason")) {
                                        map["reason"] as? String
                                    } else if (map != null && map.containsKey("message")) {
                                        map["message"] as? String
                                    } else {
                                        null
                                    }
                                    // The kind depends on ArloAPIResponseConstants.UNAUTHORIZED
                                    // matching the status code. A match carries errorCode as
                                    // UnAuthorisedResponse. Otherwise the result is an
                                    // EndpointError with a fallback message when no reason was
                                    // found.
                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )
                                    }
                                    // When errorCode became null through a non-string map value,
                                    // the Crashlytics breadcrumb is skipped.
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance()
                                            .log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } ?: continuation.resumeWithException(LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.UnAuthorisedResponse()))
                            } else {
                                // This is the session-expired signal for any 401 that is not the
                                // reset request.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            }?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                    } else {
                        // Non-401 errors reuse the same code and reason extraction as the reset
                        // path. When the body did not parse to anything, the fallback below yields
                        // an EndpointError with a null code.
                        error?.let { errorInner ->
                            var errorCode: String? = "999999"
                            val map = (errorInner.data as? LinkedTreeMap<*, *>)
                            if (map != null && map.containsKey("error")) {
                                errorCode = map["error"] as? String
                            } else if (map != null && map.containsKey("code")) {
                                errorCode = map["code"] as? String
                            }
                            val reason = if (map != null && map.containsKey("reason")) {
                                map["reason"] as? String
                            } else if (map != null && map.containsKey("message")) {
                                map["message"] as? String
                            } else {
                                null
                            }
                            val errorKind = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }
                            if (errorCode != null) {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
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
    } catch (e: SocketTimeoutException) {
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
    } catch (e: UnknownHostException) {
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
    } catch (e: IllegalStateException) {
        // Kotlin's CancellationException is a subclass of IllegalStateException, so without this
        // check a cancelled coroutine would be turned into a parsing error.
        if (e is CancellationException) throw e
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
    } catch (e: IOException){
        // This branch covers IOExceptions other than the two subclasses above, for example a
        // failure while reading the error body with string().
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
    } catch (e: JsonSyntaxException){
        // This catch is separate from IllegalStateException because JsonSyntaxException is not a
        // subclass of it.
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
    }
}
