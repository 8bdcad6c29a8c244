package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.CreateFamilyRequestDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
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
         * A single shared instance is created lazily on first access. The class keeps no state of
         * its own.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    /**
     * Returns true only when the backend accepts the request and its body reports success.
     * Failures are logged and return false.
     */
    override suspend fun createFamily(familyName: String): Boolean {
        val authorizedDataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()
        val requestDto = CreateFamilyRequestDTO(familyName)

        ArloLog.d(authorizedDataSource.TAG, "create family $requestDto")

        return try {
            val result = try {
                ArloLog.d(authorizedDataSource.TAG, "invoke endpoint")

                val authToken = AppArchitecture.getAuthToken()
                val familyResponse = authorizedDataSource.createFamily(authToken, requestDto)

                // The response has already been received at this point. The block resumes
                // synchronously with the parsed body or with an error.
                suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    //Log Raw Response
                    ArloLog.d(familyResponse.TAG, "response get ${familyResponse.raw()}")

                    // Both 200 and 201 count as success. The body may still be null, and then
                    // createFamily returns false.
                    if (familyResponse.code() == 200 || familyResponse.code() == 201) {
                        ArloLog.d(familyResponse.TAG, "successful response ${familyResponse.body()}")
                        continuation.resume(familyResponse.body())
                    }
                    else if (familyResponse.code() == 500) {
                        val rawRequestUrl = familyResponse.raw().request.url
                        val responseCode = familyResponse.code()
                        val errorMsg = "Server error response: url= $rawRequestUrl, code= $responseCode"
                        FirebaseCrashlytics.getInstance().log(errorMsg)

                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else {
                        val parser = Gson()
                        // The error body is parsed before the status branches so both the 401 path
                        // and the generic path can use it. A null or empty body gives a null
                        // response. Malformed JSON throws JsonSyntaxException, which is caught
                        // below as a ParsingError.
                        val response = parser.fromJson(familyResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (familyResponse.code() == 401) {
                            val rawRequestUrl = familyResponse.raw().request.url
                            val responseCode = familyResponse.code()
                            val errorMsg = "Unauthorized response: url= $rawRequestUrl, code= $responseCode"
                            FirebaseCrashlytics.getInstance().log(errorMsg)

                            val activeUser = UserRepo.instance.getActiveUser()
                            val activeUid = activeUser?.userId

                            // With no active user there is no uid to match the reset path against,
                            // so the unauthorized event is posted directly.
                            if (activeUser == null || activeUid == null) {
                                //No active user
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                return@suspendCancellableCoroutine
                            }

                            // Only the account reset endpoint for the active user is treated as a
                            // normal 401 error. Any other 401 response posts
                            // UnauthorizedResponseEvent instead of raising an error to the caller.
                            val isResetRequest = familyResponse.raw().request.url.encodedPath.contains("hmsweb/user/$activeUid/account/reset")
                            if (!isResetRequest) {
                                //Not a reset password request
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            else {
                                if (response != null) {
                                    // Gson decodes an untyped JSON object into a LinkedTreeMap.
                                    // Any other shape of data, such as an array or a primitive,
                                    // makes responseMap null and sends every lookup below to its
                                    // fallback.
                                    val responseMap = response.data as? LinkedTreeMap<String, Any?>
                                    // The error code is read from the "error" key first, then from
                                    // "code". If neither key exists it falls back to "999999". A
                                    // key that is present but holds a non-string value gives null
                                    // rather than the fallback.
                                    val errorCode = (if (responseMap?.containsKey("error") == true) {
                                        responseMap["error"] as? String
                                    }
                                    else if (responseMap?.containsKey("code") == true) {
                                        responseMap["code"] as? String
                                    }
                                    else { "999999" }) //Unknown Error Occurred

                                    // The reason comes from "reason" when that key exists,
                                    // otherwise from "message". It stays null if the data is not a
                                    // string-keyed map.
                                    val reason = if(responseMap?.containsKey("reason") == true) {
                                        responseMap["reason"] as? String
                                    }
                                    else {
                                        responseMap?.get("message") as? String
                                    }

                                    val errorKind = if (familyResponse.code() == 401) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    }
                                    else {
                                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    }

                                    // Crashlytics only gets a line when an error code was found,
                                    // so a present but non-string code is never logged.
                                    errorCode?.let {
                                        val rawRequestUrl = familyResponse.raw().request.url
                                        val responseCode = familyResponse.code()
                                        val errorMsg = "Error response: url= $rawRequestUrl, status = $responseCode, errorCode = $errorCode, reason = $reason"
                                        FirebaseCrashlytics.getInstance().log(errorMsg)
                                    }

                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKind)
                                    )
                                }
                                else {
                                    val errorKind = ArloAPIErrorKind.UnAuthorisedResponse()
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKind)
                                    )
                                }
                            }
                        }
                        else if (response != null) {
                            // Non-401 failures with a parseable body become EndpointError, using
                            // the extracted code and reason.
                            val responseMap = response.data as? LinkedTreeMap<String, Any?>
                            val errorCode = (if (responseMap?.containsKey("error") == true) {
                                responseMap["error"] as? String
                            }
                            else if (responseMap?.containsKey("code") == true) {
                                responseMap["code"] as? String
                            }
                            else { "999999" }) //Unknown Error Occurred

                            val reason = if(responseMap?.containsKey("reason") == true) {
                                responseMap["reason"] as? String
                            }
                            else {
                                responseMap?.get("message") as? String
                            }

                            val errorKind = if (familyResponse.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            }
                            else {
                                ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                            }

                            errorCode?.let {
                                val rawRequestUrl = familyResponse.raw().request.url
                                val responseCode = familyResponse.code()
                                val errorMsg = "Error response: url= $rawRequestUrl, status = $responseCode, errorCode = $errorCode, reason = $reason"
                                FirebaseCrashlytics.getInstance().log(errorMsg)
                            }

                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(errorKind)
                            )
                        }
                        else {
                            // The body could not be read as ArloAPIResponseDTO, so only a generic
                            // endpoint error can be reported.
                            val errorKind = ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(errorKind)
                            )
                        }
                    }
                }
            }
            catch (timeout: SocketTimeoutException) {
                timeout.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (connection: UnknownHostException) {
                connection.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (exception: IllegalStateException) {
                exception.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                throw error
            }
            catch (generic: IOException) {
                generic.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (json: JsonSyntaxException) {
                json.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                throw error
            }

            // Success requires the decoded body to report success explicitly. A null result or a
            // false flag both yield false.
            if (result?.getSuccess() == true) {
                true
            }
            else {
                false
            }
        }
        catch (apiEx: LocalizedDomainError) {
            ArloLog.w(authorizedDataSource.TAG, "createFamily failed $apiEx")
            false
        }
    }
}
