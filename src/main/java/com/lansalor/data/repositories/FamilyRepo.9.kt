package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.FamilyInvitesDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyInviteeEntity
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
         * Lazy initialisation is synchronized by default, so the whole process shares one
         * instance.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    override suspend fun getFamilyInvites(familyId: String): List<FamilyInviteeEntity> {
        // The data source is taken before the outer try so that its TAG is also available in the
        // failure log.
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        return try {
            val body = try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")

                val response = authorizedArloAPIDataSource.getFamilyInvites(AppArchitecture.authToken, familyId)

                // The response is already in hand; this block only turns its status into a value
                // or an exception. Each branch that is meant to finish the call must resume the
                // continuation once.
                suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    ArloLog.d(response.TAG, "response get ${response.raw()}")

                    val status = response.code()
                    // Both 200 and 201 count as success. A null body is passed on as null and
                    // later becomes an empty list.
                    if (status == 200 || status == 201) {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    } else if (status == 500) {
                        val url = response.raw().request.url
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= $url, code= $status")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    } else {
                        // When the error body is missing, Gson gets null and returns null, and
                        // errorOf then uses its fallback kind.
                        val errorBody = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        // Builds the error from the error body; the fallback kind is used when there is no body
                        fun errorOf(fallback: ArloAPIErrorKind): LocalizedDomainError {
                            if (errorBody == null) return LocalizedDomainError.ArloAPIError(fallback)
                            // Codes are read only when data was parsed as a generic JSON object.
                            // For example, {"data":{"error":"E1","reason":"bad"}} on a 400 gives
                            // EndpointError("E1", "bad").
                            val data: Map<*, *>? = errorBody.data as? LinkedTreeMap<*, *>
                            val errorCode =
                                when {
                                    // "error" wins over "code", and "reason" wins over "message".
                                    // A key that is present but not a string gives null rather
                                    // than the default.
                                    data?.containsKey("error") == true -> data["error"] as? String
                                    data?.containsKey("code") == true -> data["code"] as? String
                                    else -> "999999" // domain error of unknown error
                                }
                            val reason =
                                when {
                                    data?.containsKey("reason") == true -> data["reason"] as? String
                                    data?.containsKey("message") == true -> data["message"] as? String
                                    else -> null
                                }
                            val errorKind: ArloAPIErrorKind =
                                if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                            // Crashlytics logs this only when an error code was found. The default
                            // code counts as found, so only a non-string value skips the log.
                            errorCode?.let {
                                val url = response.raw().request.url
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                            }
                            return LocalizedDomainError.ArloAPIError(errorKind)
                        }

                        // A 401 normally posts UnauthorizedResponseEvent. The exception is an
                        // active user whose request path is that user's account reset: that
                        // request fails with an error instead, so deleting an account does not
                        // sign the user out.
                        if (status == 401) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${response.raw().request.url}, code= $status")
                            // check that the user wasn't deleted to prevent signOut user when its deleting
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                if (response.raw().request.url.encodedPath
                                        .contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    continuation.resumeWithException(
                                        errorOf(ArloAPIErrorKind.UnAuthorisedResponse())
                                    )
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            continuation.resumeWithException(
                                errorOf(ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred"))
                            )
                        }
                    }
                }
            } catch (error: SocketTimeoutException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: UnknownHostException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: IllegalStateException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (error: IOException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: JsonSyntaxException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            ArloLog.d(authorizedArloAPIDataSource.TAG, "get family invites $familyId")
            val familyInvitees = mutableListOf<FamilyInviteeEntity>()
            (body?.data as FamilyInvitesDTO?)?.let {
                familyInvitees.addAll(UserMapper.convertFamilyInviteDTOToFamilyInviteeEntities(it))
            }
            familyInvitees
        } catch (error: LocalizedDomainError) {
            ArloLog.w(authorizedArloAPIDataSource.TAG, "getFamilyInvites failed $error")
            emptyList()
        }
    }
}
