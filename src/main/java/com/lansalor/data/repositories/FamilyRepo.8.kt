package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.UserInvitesDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.UserInviteEntity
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
        /**
         * The instance is created lazily on first access and shared for the whole process.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    /**
     * Loads the invites of the given user. A failed request is logged and yields an empty list.
     */
    override suspend fun getUserInvites(userId: String): List<UserInviteEntity> {
        // The data source is read once per call, before the request, and reused for logging in the
        // failure path.
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(TAG, "get user invites $userId")
        try {
            val dto: ArloAPIResponseDTO? = try {
                ArloLog.d(dataSource.TAG, "invoke endpoint")
                val endpoint = dataSource.getUserInvites(AppArchitecture.getAuthToken(), userId)
                // Every branch resumes the continuation exactly once, either with the body or with
                // a LocalizedDomainError. Those errors reach the outer catch and become an empty
                // list.
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(endpoint.TAG, "response get ${endpoint.raw()}")
                    when (endpoint.code()) {
                        200, 201 -> {
                            ArloLog.d(endpoint.TAG, "successful response ${endpoint.body()}")
                            continuation.resume(endpoint.body())
                        }
                        // A 500 reply is reported as ServerError without reading the error body.
                        500 -> {
                            val url = endpoint.raw().request.url
                            FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${endpoint.code()}")
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            val json = endpoint.errorBody()?.string()
                            // The error body is parsed whatever the status code, so a malformed
                            // body can throw JsonSyntaxException here, ahead of the 401 branch.
                            val errorDTO = Gson().fromJson(json, ArloAPIResponseDTO::class.java)
                            // A 401 does not always resume the continuation. Off the account reset
                            // path, or with no active user, it only posts
                            // UnauthorizedResponseEvent, and the coroutine stays suspended until
                            // it is cancelled.
                            if (endpoint.code() == 401) {
                                val url = endpoint.raw().request.url
                                FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${endpoint.code()}")
                                // Only the account reset call reports the 401 as an error; any other 401 raises the unauthorized event
                                UserRepo.instance.activeUser?.userId?.let { activeUserId ->
                                    if (endpoint.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                                        if (errorDTO is ArloAPIResponseDTO) {
                                            val data = errorDTO.data as? LinkedTreeMap<*, *>
                                            // The error code is read from "error" first and then
                                            // from "code". It falls back to the default only when
                                            // neither key is present. If a key is present but its
                                            // value is not a String, the result is null and the
                                            // Crashlytics line below is skipped.
                                            val errorCode = if (data?.containsKey("error") == true) {
                                                data["error"] as? String
                                            } else if (data?.containsKey("code") == true) {
                                                data["code"] as? String
                                            } else {
                                                // Default error code when the reply gives none
                                                "999999"
                                            }

                                            // The reason is read from "reason" first and then from
                                            // "message". A missing reason is later replaced by a
                                            // generic text for EndpointError.
                                            val errorMessage = if (data?.containsKey("reason") == true) {
                                                data["reason"] as? String
                                            } else if (data?.containsKey("message") == true) {
                                                data["message"] as? String
                                            } else {
                                                null
                                            }

                                            val error = if (endpoint.code() == 401) {
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            } else {
                                                ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                            }
                                            if (errorCode != null) {
                                                FirebaseCrashlytics.getInstance().log("Error response: url= ${endpoint.raw().request.url}, status = ${endpoint.code()}, errorCode = $errorCode, reason = $errorMessage")
                                            }
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                                        } else {
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                        }
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorDTO is ArloAPIResponseDTO) {
                                // data is expected as a LinkedTreeMap, which is the shape Gson
                                // gives an untyped JSON object. Any other shape leaves data null,
                                // so the code becomes the default and the message the generic
                                // text.
                                val data = errorDTO.data as? LinkedTreeMap<*, *>
                                val errorCode = if (data?.containsKey("error") == true) {
                                    data["error"] as? String
                                } else if (data?.containsKey("code") == true) {
                                    data["code"] as? String
                                } else {
                                    // Default error code when the reply gives none
                                    "999999"
                                }

                                val errorMessage = if (data?.containsKey("reason") == true) {
                                    data["reason"] as? String
                                } else if (data?.containsKey("message") == true) {
                                    data["message"] as? String
                                } else {
                                    null
                                }

                                val error = if (endpoint.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${endpoint.raw().request.url}, status = ${endpoint.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                            } else {
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")))
                            }
                        }
                    }
                }
            } catch (cause: SocketTimeoutException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                // Timeouts and unknown hosts are both reported as ConnectionError, so callers
                // cannot tell them apart.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: UnknownHostException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: IllegalStateException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (cause: IOException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: JsonSyntaxException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            val userInviteEntities = mutableListOf<UserInviteEntity>()
            // A 200 or 201 reply with a null body, or with null data, yields an empty list rather
            // than an error.
            dto?.let { response ->
                (response.data as UserInvitesDTO?)?.let { userInviteEntities.addAll(UserMapper.convertUserInvitesDTOToUserInviteEntities(it)) }
            }
            return userInviteEntities
        } catch (cause: LocalizedDomainError) {
            ArloLog.w(dataSource.TAG, "getUserInvites failed $cause")
            return emptyList()
        }
    }

}
