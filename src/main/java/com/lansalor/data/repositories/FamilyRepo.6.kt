package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMemberResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMemberEntity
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
         * Kotlin's default lazy is synchronized, so concurrent first access still creates a single
         * FamilyRepo.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    override suspend fun getFamilyMembers(familyId: String): List<FamilyMemberEntity> {

        // The data source is fetched once per call so that the logs in both the success and
        // failure paths use the same tag.
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        try {
            val response: ArloAPIResponseDTO? = try {
                ArloLog.d(tag = authorizedArloAPIDataSource.TAG, message = "invoke endpoint")
                val apiResponse =
                    authorizedArloAPIDataSource.getFamilyMembers(authToken = AppArchitecture.authToken,
                        familyId = familyId)
                // The response is already complete here, so each branch resumes the continuation
                // straight away inside the block.
                suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    ArloLog.d(tag = apiResponse.TAG, message = "response get ${apiResponse.raw()}")
                    when (apiResponse.code()) {
                        // A 2xx with an empty body resumes with null, which produces an empty list
                        // below.
                        200, 201 -> {
                            ArloLog.d(tag = apiResponse.TAG, message = "successful response ${apiResponse.body()}")
                            continuation.resume(apiResponse.body())
                        }
                        // 500 is the only status that skips error-body parsing, and it always
                        // yields ServerError.
                        500 -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${apiResponse.raw().request.url}, code= ${apiResponse.code()}")
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            // errorBody can be read only once. It is parsed a single time here and
                            // shared by the nested function.
                            val errorBody = apiResponse.errorBody()
                            // Gson returns null for a null or empty body. That case is handled by
                            // the else branch of resumeWithErrorResponse.
                            val errorResponse: ArloAPIResponseDTO? =
                                Gson().fromJson(errorBody?.string(), ArloAPIResponseDTO::class.java)

                            // Turns the parsed error body into a failed resume of the continuation
                            fun resumeWithErrorResponse() {
                                if (errorResponse != null) {
                                    val data = errorResponse.data as? LinkedTreeMap<*, *>
                                    // "error" wins over "code". If neither key is present, or data
                                    // is not a map, the code is "999999". A key whose value is not
                                    // a String gives null.
                                    val errorCode = if (data != null && data.containsKey("error")) {
                                        data["error"] as? String
                                    } else if (data != null && data.containsKey("code")) {
                                        data["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                    // "reason" wins over "message". Null falls through to the
                                    // generic endpoint message below.
                                    val reason = if (data != null && data.containsKey("reason")) {
                                        data["reason"] as? String
                                    } else if (data != null && data.containsKey("message")) {
                                        data["message"] as? String
                                    } else {
                                        null
                                    }
                                    // 401 keeps only the error code, while other statuses also
                                    // carry the reason, for example EndpointError("999999",
                                    // "Unknown endpoint error has occurred") for an empty map.
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode,
                                            reason ?: "Unknown endpoint error has occurred")
                                    }
                                    // Crashlytics is only told about error bodies that yielded a
                                    // code. The fallback "999999" also counts, so this skips only
                                    // non-String values.
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log(
                                            "Error response: url= ${apiResponse.raw().request.url}, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                } else {
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse()
                                    } else {
                                        ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                }
                            }

                            if (apiResponse.code() == 401) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${apiResponse.raw().request.url}, code= ${apiResponse.code()}")
                                // A 401 from the account reset path for the active user is
                                // resolved as an error on this call. Every other 401, including
                                // one with no active user, only posts UnauthorizedResponseEvent
                                // for app-wide handling.
                                UserRepo.instance.activeUser?.userId?.let { userId ->
                                    if (apiResponse.raw().request.url.encodedPath.contains(
                                            "hmsweb/user/$userId/account/reset")) {
                                        resumeWithErrorResponse()
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else {
                                resumeWithErrorResponse()
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
            }

            ArloLog.d(tag = authorizedArloAPIDataSource.TAG, message = "get family members $familyId")
            val familyMemberEntities = ArrayList<FamilyMemberEntity>()
            if (response != null) {
                // Null data is treated as no members rather than as an error.
                val familyMemberResponseDTO = response.data as FamilyMemberResponseDTO?
                if (familyMemberResponseDTO != null) {
                    familyMemberEntities.addAll(UserMapper.convertFamilyMemberResponseDTOToFamilyMemberEntities(
                        familyMemberResponseDTO))
                }
            }
            return familyMemberEntities
        } catch (err: LocalizedDomainError) {
            ArloLog.w(tag = authorizedArloAPIDataSource.TAG, message = "getFamilyMembers failed $err")
            // Every LocalizedDomainError ends here, including the ones the catch blocks below
            // rethrow, so callers get an empty list both on failure and when the family has no
            // members.
            return emptyList()
        }
    }

}
