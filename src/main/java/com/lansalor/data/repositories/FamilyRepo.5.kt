package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FamilyRepo : FamilyActions {
    companion object {
        /**
         * Created on first access; the default lazy mode synchronizes that first creation.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    override suspend fun leaveFamily(familyId: String): Boolean {
        val apiProvider = AuthorizedArloAPIProvider.instance
        val dataSource = apiProvider.authorizedArloAPIDataSource

        ArloLog.d(TAG, "leaving family $familyId")

        return try {
            val response = try {
                ArloLog.d(dataSource.TAG, "invoke endpoint")
                val httpResponse = dataSource.leaveFamily(authToken = AppArchitecture.authToken, familyId = familyId)

                suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    // Maps the "data" map of an error body to an error kind and fails the call with it
                    fun resumeWithEndpointError(errorDTO: ArloAPIResponseDTO) {
                        // The cast is unchecked; a "data" value that is not a map becomes null and
                        // is handled like a missing map.
                        val data = errorDTO.data as? LinkedTreeMap<String, Any>
                        // An "error" entry wins over "code". With neither key, or no map at all,
                        // the fixed fallback code is used. A non-string value under the chosen key
                        // gives a null code.
                        val errorCode: String? = if (data != null && data.containsKey("error")) {
                            data["error"] as? String
                        } else if (data == null || !data.containsKey("code")) {
                            "999999"
                        } else {
                            data["code"] as? String
                        }
                        // "reason" is preferred over "message"; a non-string value under either
                        // key gives a null reason.
                        val reason: String? = if (data != null && data.containsKey("reason")) {
                            data["reason"] as? String
                        } else if (data != null && data.containsKey("message")) {
                            data["message"] as? String
                        } else {
                            null
                        }
                        // A 401 keeps only the error code. The reason is carried only by
                        // EndpointError, which falls back to a generic message when none was
                        // found.
                        val kind: ArloAPIErrorKind = if (httpResponse.code() == 401) {
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        } else {
                            ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        }
                        // Crashlytics gets an entry only when some code was derived. The fallback
                        // code always counts, so this is skipped only for a non-string code value.
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${httpResponse.raw().request.url}, status = ${httpResponse.code()}, errorCode = $errorCode, reason = $reason"
                            )
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                    }

                    ArloLog.d(httpResponse.TAG, "response get ${httpResponse.raw()}")
                    when (httpResponse.code()) {
                        // 201 counts as success as well as 200. The body may still be null.
                        200, 201 -> {
                            ArloLog.d(httpResponse.TAG, "successful response ${httpResponse.body()}")
                            continuation.resume(httpResponse.body())
                        }
                        500 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${httpResponse.raw().request.url}, code= ${httpResponse.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            // The error body can be read only once, so it is parsed here and
                            // shared by every branch below. Gson returns null for a null or empty
                            // body, so errorDTO may be null even when the response has a body.
                            val errorDTO: ArloAPIResponseDTO? =
                                Gson().fromJson(httpResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                            if (httpResponse.code() == 401) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${httpResponse.raw().request.url}, code= ${httpResponse.code()}"
                                )
                                // Only requests to the signed-in user's account reset path report
                                // a 401 as an error to the caller. Every other 401, including one
                                // with no active user, is broadcast as UnauthorizedResponseEvent.
                                UserRepo.instance.activeUser?.userId?.let { userId ->
                                    if (httpResponse.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        if (errorDTO != null) {
                                            resumeWithEndpointError(errorDTO)
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorDTO != null) {
                                resumeWithEndpointError(errorDTO)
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
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(
                    ArloAPIErrorKind.ParsingError(),
                )
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            ArloLog.d(dataSource.TAG, "user has leave the family $familyId")
            // True only when a body was returned and its success flag is exactly true. A null body
            // or a null flag gives false.
            response?.success == true
        } catch (e: LocalizedDomainError) {
            ArloLog.w(dataSource.TAG, "leaveFamily failed $e")
            false
        }
    }
}
