package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.UserFamiliesDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyEntity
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

class FamilyRepo : FamilyActions {

    companion object {
        val instance by lazy { FamilyRepo() }
    }

    override suspend fun getAllUserFamilies(): List<FamilyEntity> {
        val remoteDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(remoteDataSource.TAG, "get all families for the authenticated user")
        try {
            val jsonResponse = try {
                ArloLog.d(remoteDataSource.TAG, "invoke endpoint")
                val response = remoteDataSource.getAllUserFamilies(AppArchitecture.getAuthToken())
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(response.TAG, "response get ${response.raw()}")

                    when (response.code()) {
                        // body() may be null even with a success code. In that case the result
                        // below is an empty list.
                        200, 201 -> {
                            ArloLog.d(response.TAG, "successful response ${response.body()}")
                            continuation.resume(response.body())
                        }

                        // Only 500 is treated as a server error. Other 5xx codes go through the
                        // error-body parsing below.
                        500 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                            )

                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }

                        else -> {
                            val gson = Gson()
                            val errorResponse = gson.fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )
                            // Gson reads an untyped data field that holds a JSON object as a
                            // LinkedTreeMap. Any other shape, such as a string or a list, makes
                            // errorData null.
                            val errorData = errorResponse?.data as? LinkedTreeMap<*, *>
                            // When both keys are present, "error" wins over "code". A parsed body
                            // with neither key gets "999999", so errorCode is null only when the
                            // body itself did not parse.
                            val errorCode = when {
                                errorResponse == null -> null
                                errorData?.containsKey("error") == true -> errorData["error"] as? String
                                errorData?.containsKey("code") == true -> errorData["code"] as? String
                                else -> "999999"
                            }
                            // When both keys are present, "reason" wins over "message".
                            val reason = when {
                                errorResponse == null -> null
                                errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                errorData?.containsKey("message") == true -> errorData["message"] as? String
                                else -> null
                            }
                            // A 401 without a parseable body carries no error code, and any other
                            // status without one gets a fixed reason.
                            val errorKay = when {
                                errorResponse == null && response.code() == 401 ->
                                    ArloAPIErrorKind.UnAuthorisedResponse()

                                errorResponse == null ->
                                    ArloAPIErrorKind.EndpointError(reason = "Unknown endpoint error has occurred")

                                response.code() == 401 -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)

                                else -> ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // The Crashlytics log is written only when errorCode is non-null,
                            // meaning a body was parsed. The exception is always raised.
                            fun resumeWithErrorResponse() {
                                errorCode?.let { code ->
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $code, reason = $reason"
                                    )
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKay))
                            }

                            if (response.code() == 401) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                                )
                                val user = UserRepo.instance.getActiveUser()
                                val userId = user?.userId
                                // The continuation is left unresumed on this branch, so the caller
                                // stays suspended until its coroutine is cancelled. Only an
                                // unauthorized reply to this user's own account-reset path is
                                // turned into an exception here.
                                if (user == null ||
                                    userId == null ||
                                    !response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    // Handled app-wide through the event; this call is not resumed.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                } else {
                                    resumeWithErrorResponse()
                                }
                            } else {
                                resumeWithErrorResponse()
                            }
                        }
                    }
                }
            } catch (exception: SocketTimeoutException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: UnknownHostException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: IllegalStateException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (exception: IOException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: JsonSyntaxException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }
            // A null response or null data also yields an empty list rather than an error.
            val userFamily = arrayListOf<FamilyEntity>()
            (jsonResponse?.data as UserFamiliesDTO?)?.also {
                userFamily.addAll(UserMapper.convertUserFamiliesDTOToFamilyEntity(it))
            }
            return userFamily
        } catch (exception: LocalizedDomainError) {
            ArloLog.w(remoteDataSource.TAG, "getAllUserFamilies failed $exception")
            return listOf()
        }
    }

}
