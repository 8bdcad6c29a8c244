package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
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

class FamilyRepo :
    FamilyActions {
    companion object {
        /**
         * Lazily created, shared instance. The repo keeps no state between calls.
         */
        val instance : FamilyRepo by lazy { FamilyRepo() }
    }

    override suspend fun cancelFamilyMemberInvite(familyId: String, phone: String): Boolean {
        val familyMembersDataSource : ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(getTAG(this), "cancel family member invite")
        var result = false

        // The try yields the error, or null on success. Every failure path ends as a
        // LocalizedDomainError here, so the method returns false instead of throwing.
        val error : LocalizedDomainError? = try {
            ArloLog.d(getTAG(familyMembersDataSource), "invoke endpoint")
            val response = familyMembersDataSource.cancelFamilyMemberInvite(
                AppArchitecture.authToken,
                familyId, phone
            )
            // The response has already arrived, so every branch resumes synchronously. This block
            // only turns status codes into a body or an exception.
            val responseBody = suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(getTAG(response), "response get ${response.raw()}")
                when (response.code()) {
                    // Both 200 and 201 count as success. A null body still resumes normally and
                    // becomes false at the result step.
                    200, 201 -> {
                        ArloLog.d(getTAG(response), "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }
                    // A 500 carries no error body parsing and always maps to ServerError.
                    500 -> {
                        FirebaseCrashlytics.getInstance().log(
                            "Server error response: url= ${response.raw().request().url()}, code= ${response.code()}"
                        )
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // The error body is parsed before the status is checked, so 401 and other
                        // errors share it. Gson returns null for a null or empty body, which leads
                        // to the generic error branches below.
                        val dto: ArloAPIResponseDTO? =
                            Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == 401) {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${response.raw().request().url()}, code= ${response.code()}"
                            )
                            // Without an active user id the account reset path cannot be matched,
                            // so any 401 is posted as an UnauthorizedResponseEvent.
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                // A 401 from the account reset endpoint is reported as an error instead of a logout event
                                if (response.raw().request().url().encodedPath()
                                        .contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    if (dto != null) {
                                        val data = dto.data as? LinkedTreeMap<*, *>
                                        // The error code is read from "error" first, then "code".
                                        // If neither key is present it falls back to "999999". If
                                        // the key is present but its value is not a String, the
                                        // code becomes null.
                                        val errorCode = if (data?.containsKey("error") == true) {
                                            data?.get("error") as? String
                                        } else if (data?.containsKey("code") == true) {
                                            data?.get("code") as? String
                                        } else {
                                            "999999"
                                        }
                                        // The reason is read from "reason" first, then "message".
                                        // Null here makes EndpointError use its default text.
                                        val reason = if (data?.containsKey("reason") == true) {
                                            data?.get("reason") as? String
                                        } else if (data?.containsKey("message") == true) {
                                            data?.get("message") as? String
                                        } else {
                                            null
                                        }
                                        // This branch is only reached for a 401, so the kind is
                                        // always UnAuthorisedResponse.
                                        val kind = if (response.code() == 401) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode,
                                                reason ?: "Unknown endpoint error has occurred"
                                            )
                                        }
                                        // Only responses that yield a non-null error code are
                                        // logged to Crashlytics.
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                            )
                                        }
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                    } else {
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                        )
                                    }
                                } else {
                                    // A 401 from any other endpoint is posted as an
                                    // UnauthorizedResponseEvent and does not resume the
                                    // continuation with an error.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else if (dto != null) {
                            // The error body's data is used only when it parsed as a JSON object,
                            // which Gson stores as a LinkedTreeMap. Any other shape leaves data
                            // null and falls through to the "999999" code.
                            val data = dto.data as? LinkedTreeMap<*, *>
                            val errorCode = if (data?.containsKey("error") == true) {
                                data?.get("error") as? String
                            } else if (data?.containsKey("code") == true) {
                                data?.get("code") as? String
                            } else {
                                "999999"
                            }
                            val reason = if (data?.containsKey("reason") == true) {
                                data?.get("reason") as? String
                            } else if (data?.containsKey("message") == true) {
                                data?.get("message") as? String
                            } else {
                                null
                            }
                            // A non-401 status gets EndpointError. For example, a 404 with data
                            // {"code":"E1","message":"x"} gives EndpointError("E1", "x").
                            val kind = if (response.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance().log(
                                    "Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                )
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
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
            // True only when the body reports success. A missing body or missing flag both give
            // false.
            result = responseBody?.success ?: false
            null
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (remoteError: LocalizedDomainError) {
            remoteError
        }

        // The failure is logged only. Callers see nothing but the false result.
        error?.let { ArloLog.w(getTAG(familyMembersDataSource), "cancelFamilyMemberInvite failed $it") }
        return result
    }

}
