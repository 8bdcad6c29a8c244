package com.lansalor.data.repositories

import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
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

/**
 * Process-wide singleton created lazily on first getInstance(). It keeps the last subscription
 * plan that was fetched successfully.
 */
class UserRepo : UserActions {
    companion object {
        private val instance = lazy { UserRepo() }
        fun getInstance() = instance.value
    }

    private var activeUser: UserEntity? = null
    private var subscriptionPlanEntity: SubscriptionPlanEntity? = null

    override suspend fun setPrimaryDevice(androidId: String): Boolean {
        ArloLog.d(TAG, "setPrimaryDevice")
        val arloSafeAPIDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        return try {
            ArloLog.d((arloSafeAPIDataSource as RestDataSource).TAG, "invoke endpoint")
            val invokeResult = arloSafeAPIDataSource.setPrimaryDevice(
                userId = AppArchitecture.userId,
                androidId = androidId,
                authToken = AppArchitecture.authToken
            )
            // The HTTP call has already completed here. This block only turns the status code into
            // either a resumed value or a thrown LocalizedDomainError for the caller.
            val arloAPIResponseDTO = suspendCancellableCoroutine<ArloAPIResponseDTO?> {
                ArloLog.d(invokeResult.TAG, "response get ${invokeResult.raw()}")
                when (invokeResult.code()) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                        ArloLog.d(invokeResult.TAG, "successful response ${invokeResult.body()}")
                        it.resume(invokeResult.body())
                    }

                    // A 500 is mapped straight to ServerError without reading the body. The URL
                    // and status are kept as a crash-log breadcrumb.
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        val url = invokeResult.raw().request.url
                        val serverErrorCode = invokeResult.code()
                        FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $serverErrorCode")
                        it.resumeWithException(
                            LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError())
                        )
                    }

                    else -> {
                        val gson = Gson()
                        // errorBody() can be read only once. When the body is missing or empty,
                        // fromJson returns null and the code falls through to the generic-error
                        // branches.
                        val errorResponse = gson.fromJson(invokeResult.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        // Default code used when the error body carries neither "error" nor
                        // "code". It is replaced with null if the matching key holds a non-string.
                        var errorCode: String? = "999999"
                        if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val url = invokeResult.raw().request.url
                            val errorCodeValue = invokeResult.code()
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $errorCodeValue")

                            // A 401 from this user's account-reset path is reported to the caller
                            // as an error built from the body. Any other 401, or a 401 with no
                            // active user, is instead broadcast as UnauthorizedResponseEvent for
                            // app-wide handling.
                            val userId = getInstance().getActiveUser()?.userId
                            if (userId != null) {
                                if (invokeResult.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                    if (errorResponse != null) {
                                        // Gson deserializes an untyped data field into a
                                        // LinkedTreeMap, so it is read as a map. If data is not a
                                        // JSON object, response is null and the defaults below
                                        // apply.
                                        val response = errorResponse.data as? LinkedTreeMap<*, *>
                                        // "error" takes priority over "code". For example,
                                        // {"error":"E1","code":"C2"} yields E1. If neither key is
                                        // present, the default errorCode is kept.
                                        errorCode = if (response?.containsKey("error") == true) {
                                            response["error"] as? String
                                        } else {
                                            if (response?.containsKey("code") == true)
                                                response["code"] as? String
                                            else
                                                errorCode
                                        }
                                        // "reason" takes priority over "message". If neither is
                                        // present, the message stays null and the generic text is
                                        // used.
                                        val errorMessage = when {
                                            response?.containsKey("reason") == true -> response["reason"] as? String
                                            response?.containsKey("message") == true -> response["message"] as? String
                                            else -> null
                                        }
                                        // Inside the 401 branch this condition is always true, so
                                        // the kind is always UnAuthorisedResponse.
                                        val kind = if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorMessage ?: "Unknown endpoint error has occurred"
                                        )
                                        // A Crashlytics breadcrumb is written only when an error
                                        // code is known. A null code from a non-string value is
                                        // not logged here.
                                        if(errorCode != null) {
                                            val url = invokeResult.raw().request.url
                                            val statusCode = invokeResult.code()
                                            FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = $statusCode, errorCode = $errorCode, reason = $errorMessage")
                                        }
                                        it.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(kind = kind)
                                        )
                                    }
                                    else{
                                        it.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                kind = ArloAPIErrorKind.UnAuthorisedResponse()
                                            )
                                        )
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } else {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else if (errorResponse != null) {
                            val response = errorResponse.data as? LinkedTreeMap<*, *>
                            // Same key priority as the unauthorized path: "error" before "code",
                            // then "reason" before "message".
                            errorCode = if (response?.containsKey("error") == true) {
                                response["error"] as? String
                            } else {
                                if (response?.containsKey("code") == true)
                                    response["code"] as? String
                                else
                                    errorCode
                            }
                            val errorMessage = when {
                                response?.containsKey("reason") == true -> response["reason"] as? String
                                response?.containsKey("message") == true -> response["message"] as? String
                                else -> null
                            }
                            // Here the status is never 401, so the kind is EndpointError carrying
                            // the parsed code and message.
                            val kind = if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            else ArloAPIErrorKind.EndpointError(
                                errorCode,
                                errorMessage ?: "Unknown endpoint error has occurred"
                            )
                            if(errorCode != null) {
                                val url = invokeResult.raw().request.url
                                val code = invokeResult.code()
                                FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorMessage")
                            }
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(kind = kind)
                            )
                        } else {
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    kind = ArloAPIErrorKind.EndpointError(
                                        message = "Unknown endpoint error has occurred"
                                    )
                                )
                            )
                        }
                    }
                }
            }
            // A null body, a missing success flag or success == false all give false. Only an
            // explicit true returns true.
            arloAPIResponseDTO?.success == true
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (exception: JsonSyntaxException) {
            exception.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        }
    }

    override suspend fun getSubscriptionPlan(): SubscriptionPlanEntity? {
        ArloLog.d(TAG, "get subscription plan")
        val apiDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        val userResponseDTO =
            ApiCacheProvider.getInstance().subscriptionCacheLoader.getCachedData {
                apiDataSource.subscriptionPlanResult()
            }?.data

        // When no data is returned, the previously stored plan is left in place. The caller then
        // gets the last known plan, or null if none was ever loaded.
        if (userResponseDTO != null) {
            subscriptionPlanEntity = UserMapper.convertSubscriptionPlanResponseDTOToSubscriptionPlanEntity(userResponseDTO)
        }

        return subscriptionPlanEntity

    }
}
