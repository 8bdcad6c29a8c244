package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMemberPermissionEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * This is a process-wide singleton. The constructor is private, so getInstance() is the only way
 * to obtain it.
 */
class FamilyRepo private constructor() : FamilyActions {

    companion object {
        /**
         * By default, lazy is synchronized, so concurrent first calls still create exactly one
         * instance.
         */
        private val instance: Lazy<FamilyRepo> = lazy { FamilyRepo() }

        fun getInstance(): FamilyRepo {
            return instance.value
        }
    }

    override suspend fun updateFamilyMemberPermission(
        familyId: String,
        memberId: String,
        memberPermission: FamilyMemberPermissionEntity
    ): Boolean {
        val authorizedArloAPIDataSource =
            AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        ArloLog.d(authorizedArloAPIDataSource.TAG, "update permissions for family member $memberPermission")
        // When this is non-null, the request failed. It holds the mapped error and decides the
        // result before the response is read.
        var arloBlobResponse: LocalizedDomainError? = null
        var response: ArloAPIResponseDTO? = null
        try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val authToken = AppArchitecture.getAuthToken()
            response = authorizedArloAPIDataSource.updateFamilyMemberPermission(
                authToken,
                familyId,
                memberId,
                memberPermission
            ).handleResponse()
        } catch (exception: SocketTimeoutException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: UnknownHostException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: IllegalStateException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ParsingError())
        } catch (exception: IOException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: JsonSyntaxException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ParsingError())
        } catch (exception: LocalizedDomainError) {
            arloBlobResponse = exception
        }

        if (arloBlobResponse != null) {
            ArloLog.w(
                authorizedArloAPIDataSource.TAG,
                "updateFamilyMemberPermission failed $arloBlobResponse"
            )
            // Every caught failure collapses to false here, and the error details are only logged.
            return false
        }
        // A null body on a 200 or 201 response also yields false.
        return response != null && response.success
    }

    private fun responseException(
        error: Throwable,
        errorKind: ArloAPIErrorKind
    ): LocalizedDomainError.ArloAPIError {
        // Only the message is logged to Crashlytics, and only when there is one. The exception
        // itself is not recorded.
        error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        return LocalizedDomainError.ArloAPIError(errorKind)
    }

    private suspend fun Response<ArloAPIResponseDTO>.handleResponse(): ArloAPIResponseDTO? =
        suspendCancellableCoroutine { continuation ->
            ArloLog.d(this@handleResponse.TAG, "response get ${this.raw()}")
            // Only 200 and 201 count as success; any other 2xx code falls into the error branch
            // below and is parsed as an error body.
            when (code()) {
                200, 201 -> {
                    ArloLog.d(this@handleResponse.TAG, "successful response ${body()}")
                    continuation.resume(body())
                }
                500 -> {
                    FirebaseCrashlytics.getInstance()
                        .log(
                            "Server error response: url= ${this.raw().request.url}, code= ${code()}"
                        )
                    // A 500 gets a generic server error and skips body parsing entirely.
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                }
                else -> {
                    // errorBody() may be null, and fromJson then returns null, so responseObject
                    // can be null here and the null-safe chain below has to allow for it.
                    val errorBody = this.errorBody()?.string()
                    val responseObject =
                        Gson().fromJson(errorBody, ArloAPIResponseDTO::class.java)
                    // Gson turns an untyped JSON object into a LinkedTreeMap, so a non-object data
                    // field makes errorDataMap null.
                    val errorDataMap = responseObject?.data as? LinkedTreeMap<*, *>
                    // "error" is preferred over "code". If neither key exists, the fixed fallback
                    // code is used. If a key exists but its value is not a string, the result is
                    // null instead.
                    val errorCode: String? =
                        when {
                            (errorDataMap?.containsKey("error") == true) -> errorDataMap["error"] as? String
                            (errorDataMap?.containsKey("code") == true) -> errorDataMap["code"] as? String
                            else -> "999999"
                        }
                    // "reason" is preferred over "message". When neither key exists, the reason
                    // stays null and the generic text is used later.
                    val errorReason =
                        when {
                            (errorDataMap?.containsKey("reason") == true) -> errorDataMap["reason"] as? String
                            (errorDataMap?.containsKey("message") == true) -> errorDataMap["message"] as? String
                            else -> null
                        }
                    if (this.code() == 401) {
                        FirebaseCrashlytics.getInstance()
                            .log(
                                "Unauthorized response: url= ${this.raw().request.url}, code= ${code()}"
                            )
                        val user = UserRepo.getInstance().activeUser
                        val userId = user?.userId
                        if (user != null && userId != null) {
                            // A 401 from the account reset path for the active user is reported to
                            // the caller as an error. For any other path, only the unauthorized
                            // event is posted.
                            val isDeleteRequest = this.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")
                            if (isDeleteRequest) {
                                // A parsed body gives an error code for the caller. Without one, a
                                // bare unauthorized error is raised.
                                if (responseObject != null) {
                                    val errorKind =
                                        if (code() == 401)
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else
                                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance()
                                            .log(
                                                "Error response: url= ${this.raw().request.url}, status = ${code()}, errorCode = $errorCode, reason = $errorReason"
                                            )
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Not resumed here; only the unauthorized event is posted.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // With no active user or user id, the reset path cannot be recognised,
                            // so only the unauthorized event is posted.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        }
                    } else {
                        // Non-401 errors always resume with an endpoint error. The code and reason
                        // come from the body when it parsed, and otherwise both fall back to null
                        // and the generic text.
                        if (responseObject != null) {
                            val errorKind = ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log(
                                        "Error response: url= ${this.raw().request.url}, status = ${code()}, errorCode = $errorCode, reason = $errorReason"
                                    )
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                        } else {
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                            )
                        }
                    }
                }
            }
        }
}
