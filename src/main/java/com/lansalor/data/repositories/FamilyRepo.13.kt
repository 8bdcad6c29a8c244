package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMembersLocationDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMemberLocationEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implementation of [FamilyActions] against the Arlo API.
 */
class FamilyRepo private constructor() : FamilyActions {

    /**
     * Lazy initialisation is thread-safe by default, so concurrent first callers still share one
     * repo.
     */
    companion object {
        // holds only one instance per process
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }


    override suspend fun getFamilyMembersLocation(familyId: String): List<FamilyMemberLocationEntity> {

        // get instance of authorized data source
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        // Every LocalizedDomainError raised below, including the ones mapped from network and
        // parsing exceptions, ends in the outer catch, so callers see an empty list, not a thrown
        // error.
        return try {
            ArloLog.d(TAG, "get last know location for each family member")

            val response: ArloAPIResponseDTO<FamilyMembersLocationDTO>? = try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")

                val endpointResponse = authorizedArloAPIDataSource.getFamilyMembersLocation(
                    AppArchitecture.authToken,
                    familyId
                )

                // The status code is known before this point, so each branch resumes the
                // continuation at once, either with the body or with an exception.
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(endpointResponse.TAG, "response get ${endpointResponse.raw()}")
                    when (endpointResponse.code()) {
                        // Both 200 and 201 count as success, and body() may still be null, which
                        // the code further down turns into an empty list.
                        200, 201 -> {
                            ArloLog.d(endpointResponse.TAG, "successful response ${endpointResponse.body()}")
                            continuation.resume(endpointResponse.body())
                        }
                        // A 500 never reads the error body and always maps to ServerError.
                        500 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${endpointResponse.raw().request().url()}, code= ${endpointResponse.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            // A null or empty error body makes Gson return null rather than throw,
                            // so errorResponse can be null and the fallback branches below handle
                            // that. Malformed JSON throws JsonSyntaxException, which becomes
                            // ParsingError.
                            val errorResponse = Gson().fromJson(
                                endpointResponse.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )

                            // reads error code and reason from the error body and logs them
                            fun errorKindOf(dto: ArloAPIResponseDTO<*>): ArloAPIErrorKind {
                                // The DTO is read through the raw class, so Gson deserialises the
                                // untyped data field into a LinkedTreeMap instead of a typed
                                // model.
                                val data = dto.data as? LinkedTreeMap<*, *>
                                // "error" takes priority over "code". The placeholder "999999" is
                                // used only when data is missing or has neither key. If a key is
                                // present but its value is not a String, errorCode becomes null.
                                val errorCode = when {
                                    data != null && data.containsKey("error") -> data["error"] as? String
                                    data != null && data.containsKey("code") -> data["code"] as? String
                                    else -> "999999"
                                }
                                // "reason" takes priority over "message", and null falls back to a
                                // generic message for EndpointError.
                                val reason = when {
                                    data != null && data.containsKey("reason") -> data["reason"] as? String
                                    data != null && data.containsKey("message") -> data["message"] as? String
                                    else -> null
                                }
                                // errorKindOf is called from the 401 branch only for the account
                                // reset path, so the UnAuthorisedResponse kind carries the parsed
                                // code there.
                                val kind: ArloAPIErrorKind = if (endpointResponse.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                                // The event is logged only when an error code was resolved, which
                                // includes the "999999" placeholder.
                                errorCode?.let {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${endpointResponse.raw().request().url()}, status = ${endpointResponse.code()}, errorCode = $it, reason = $reason"
                                    )
                                }
                                return kind
                            }

                            if (endpointResponse.code() == 401) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${endpointResponse.raw().request().url()}, code= ${endpointResponse.code()}"
                                )
                                // With no active user, no path can match the reset endpoint, so
                                // every 401 falls back to the broadcast.
                                val userId = UserRepo.instance.activeUser?.userId
                                if (userId != null) {
                                    // a 401 from the user's account reset endpoint is returned as an error,
                                    // any other 401 is broadcast as UnauthorizedResponseEvent
                                    if (endpointResponse.raw().request().url().encodedPath()
                                            .contains("hmsweb/user/$userId/account/reset")
                                    ) {
                                        if (errorResponse is ArloAPIResponseDTO<*>) {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(errorKindOf(errorResponse))
                                            )
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        // On this path the continuation is not resumed here, so
                                        // the call depends on whatever handles
                                        // UnauthorizedResponseEvent.
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } else {
                                if (errorResponse is ArloAPIResponseDTO<*>) {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKindOf(errorResponse))
                                    )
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
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            val familyMembersLocationEntities = ArrayList<FamilyMemberLocationEntity>()

            // A null response or null data gives an empty list, the same result as a failure.
            response?.let { arloAPIResponse ->
                val familyMembersLocationDTO = arloAPIResponse.data
                if (familyMembersLocationDTO != null) {
                    val usersLocations =
                        UserMapper.convertFamilyMembersLocationDTOToFamilyMemberLocationEntities(
                            familyMembersLocationDTO
                        )

                    familyMembersLocationEntities.addAll(usersLocations)
                }
                familyMembersLocationEntities

            } ?: familyMembersLocationEntities

        } catch (err: LocalizedDomainError) {
            ArloLog.w(authorizedArloAPIDataSource.TAG, "getFamilyMembersLocation failed $err")
            emptyList()
        }
    }
}
