package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMembersTrackingSettingDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMembersTrackingSettingEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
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

class FamilyRepo: FamilyActions {
    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first calls to getInstance()
         * still share one FamilyRepo.
         */
        private val instance by lazy { FamilyRepo() }

        fun getInstance(): FamilyRepo {
            return instance
        }
    }

    /**
     * Returns true only when the backend reports success. Every LocalizedDomainError raised below
     * is caught and turned into false, so callers never see the error kind.
     */
    override suspend fun updateFamilyMembersTracking(
        familyId: String,
        memberId: String,
        familyMembersTrackingSettingEntity: FamilyMembersTrackingSettingEntity
    ): Boolean {
        val arlo = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        ArloLog.d(getTAG(), "update family member tracking")
        ArloLog.d(arlo.getTAG(), "update family member $memberId")
        // Only the tracking mode's statusName is sent. The rest of the entity does not reach the
        // request body.
        val body = FamilyMembersTrackingSettingDTO(familyMembersTrackingSettingEntity.trackingMode.statusName)

        return try {
            val result = try {
                ArloLog.d(arlo.getTAG(), "invoke endpoint")
                // The call runs before the suspend block, so network exceptions thrown here reach
                // the catch clauses below.
                val response = arlo.updateFamilyMemberTracking(AppArchitecture.getAuthToken(), familyId, memberId, body)
                suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    ArloLog.d(response.getTAG(), "response get ${response.raw()}")
                    when (response.code()) {
                        200, 201 -> {
                            ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                            // A 200 or 201 with an empty body resumes with null, which the final
                            // check turns into false.
                            continuation.resume(response.body())
                        }
                        // A 500 is not parsed. Its body is ignored and it always maps to
                        // ServerError.
                        500 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            // errorBody().string() consumes the body, so it is read once here and
                            // shared by both branches below.
                            val gson = Gson()
                            val errorResponse: ArloAPIResponseDTO? =
                                gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                            if (response.code() == 401) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                                )
                                // When there is no active user, only the unauthorized event is
                                // posted.
                                UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                    if (response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        if (errorResponse is ArloAPIResponseDTO) {
                                            val data = errorResponse.data as? LinkedTreeMap<*, *>
                                            // The "error" key takes precedence over "code". When
                                            // neither is present, "999999" is used. A key holding
                                            // a non-string value yields null.
                                            val errorCode: String? = if (data != null && data.containsKey("error")) {
                                                data["error"] as? String
                                            } else if (data != null && data.containsKey("code")) {
                                                data["code"] as? String
                                            } else {
                                                "999999"
                                            }
                                            // The "reason" key takes precedence over "message".
                                            // When neither is present, reason stays null.
                                            val reason: String? = if (data != null && data.containsKey("reason")) {
                                                data["reason"] as? String
                                            } else if (data != null && data.containsKey("message")) {
                                                data["message"] as? String
                                            } else {
                                                null
                                            }
                                            val kind: ArloAPIErrorKind = if (response.code() == 401) {
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            } else {
                                                ArloAPIErrorKind.EndpointError(
                                                    errorCode,
                                                    reason ?: "Unknown endpoint error has occurred"
                                                )
                                            }
                                            // Nothing is logged when errorCode is null. That only
                                            // happens when the key exists but is not a string,
                                            // because a missing key gives "999999".
                                            if (errorCode != null) {
                                                FirebaseCrashlytics.getInstance().log(
                                                    "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                                )
                                            }
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        // Outside the account reset flow only the event is posted
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorResponse is ArloAPIResponseDTO) {
                                // The same extraction rules as in the 401 branch apply to every
                                // other non-2xx, non-500 status.
                                val data = errorResponse.data as? LinkedTreeMap<*, *>
                                val errorCode: String? = if (data != null && data.containsKey("error")) {
                                    data["error"] as? String
                                } else if (data != null && data.containsKey("code")) {
                                    data["code"] as? String
                                } else {
                                    "999999"
                                }
                                val reason: String? = if (data != null && data.containsKey("reason")) {
                                    data["reason"] as? String
                                } else if (data != null && data.containsKey("message")) {
                                    data["message"] as? String
                                } else {
                                    null
                                }
                                val kind: ArloAPIErrorKind = if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    // With no reason in the body, a generic message is used. For
                                    // example, data {"code":"E1"} gives EndpointError("E1",
                                    // "Unknown endpoint error has occurred").
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                }
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                    )
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                            } else {
                                // A body that Gson cannot map to ArloAPIResponseDTO, or an empty
                                // error body, ends up here.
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
                // The exception's message is sent to Crashlytics only when it is non-null.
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
            // A null result or a null success field both count as failure.
            result?.success == true
        } catch (e: LocalizedDomainError) {
            ArloLog.w(arlo.getTAG(), "updateFamilyMembersTracking failed $e")
            false
        }
    }
}
