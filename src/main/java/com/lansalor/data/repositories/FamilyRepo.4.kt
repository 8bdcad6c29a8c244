package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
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
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FamilyRepo : FamilyActions {
    companion object {
        val instance by instanceDelegate
    }

    // Returns whether the backend reports a successful removal; any failure is logged and yields false.
    override suspend fun removeFamilyMember(familyId: String, memberId: String): Boolean {
        var removeFamilyMemberFailure: LocalizedDomainError? = null
        var removeFamilyMemberResult: ArloAPIResponseDTO? = null
        val arloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(TAG, "remove family member")
        ArloLog.d(arloAPIDataSource.TAG, "remove family member $memberId")
        try {
            removeFamilyMemberResult = (arloAPIDataSource as RestDataSource).let {
                ArloLog.d(it.TAG, "invoke endpoint")
                val deleteFamilyMemberResponse = arloAPIDataSource.deleteFamilyMember(AppArchitecture.authToken, familyId, memberId)

                // The response is already fetched, so each branch below resumes the continuation
                // at once. A thrown LocalizedDomainError reaches the catch at the end of the
                // method and becomes the failure.
                suspendCancellableCoroutine<ArloAPIResponseDTO?> { cont ->
                    deleteFamilyMemberResponse.let {
                        ArloLog.d(it.TAG, "response get ${it.raw()}")
                        when (it.code()) {

                            // Success
                            200, 201 -> {
                                ArloLog.d(it.TAG, "successful response ${it.body()}")
                                // The body may be null. That leaves the result null, and the
                                // method then returns false.
                                cont.resume(it.body())
                            }
                            // Server error
                            500 -> {
                                // Only the URL and status are logged for a 500. The error body is
                                // not read.
                                val url = it.raw().request.url
                                FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${it.code()}")
                                cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                            }
                            else -> {
                                val er = it.errorBody()?.string()
                                // Gson returns null for a null or empty error body, which sends
                                // the flow into the errorData == null branch.
                                val errorData = Gson().fromJson(er, ArloAPIResponseDTO::class.java)
                                if(it.code() == 401){
                                    val url = it.raw().request.url
                                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${it.code()}")

                                    // Only the active user's account reset endpoint reports its error here;
                                    // otherwise the unauthorized event is posted and the call is not resumed.
                                    val userId = UserRepo.instance.getActiveUser()?.userId
                                    if (userId == null || !it.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                        return@suspendCancellableCoroutine
                                    }
                                }

                                // This is reached for a 401 only when the request was the active
                                // user's account reset endpoint.
                                if (errorData == null) {
                                    if (it.code() == 401) {
                                        return@let cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                    }
                                    return@let cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")))
                                }

                                // A non-map payload (null, list or primitive) makes errorObj null,
                                // so the code becomes "999999" and the reason stays null.
                                val errorObj = errorData.data as? LinkedTreeMap<*, *>
                                // "error" takes precedence over "code". A key whose value is not a
                                // String yields a null code, not the "999999" fallback.
                                val code = when {
                                    errorObj != null && errorObj.containsKey("error") -> errorObj["error"] as? String
                                    errorObj != null && errorObj.containsKey("code") -> errorObj["code"] as? String
                                    else -> "999999"
                                }
                                // "reason" takes precedence over "message". The result is null
                                // when neither key is present or the value is not a String.
                                val reason = when {
                                    errorObj != null && errorObj.containsKey("reason") -> errorObj["reason"] as? String
                                    errorObj != null && errorObj.containsKey("message") -> errorObj["message"] as? String
                                    else -> null
                                }

                                // A 401 keeps only the code, while other statuses also carry the
                                // reason or the generic message.
                                val arloAPIErrorKind = if ((it.code() == 401)) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(code)
                                } else {
                                    ArloAPIErrorKind.EndpointError(code, reason ?: "Unknown endpoint error has occurred")
                                }

                                // A null code skips only this log entry. The error below is still
                                // raised.
                                code?.let { code ->
                                    val url = it.raw().request.url
                                    FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = ${it.code()}, errorCode = $code, reason = $reason")
                                }

                                cont.resumeWithException(LocalizedDomainError.ArloAPIError(arloAPIErrorKind))
                            }
                        }
                    }
                }
            }
        } catch (socketTimeOutException: SocketTimeoutException) {
            socketTimeOutException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unknownHostException: UnknownHostException) {
            unknownHostException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalStateException: IllegalStateException) {
            illegalStateException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ioException: IOException) {
            ioException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (jsonException: JsonSyntaxException) {
            jsonException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (exception: LocalizedDomainError) {
            removeFamilyMemberFailure = exception
        }

        // Every caught failure produces false, so callers see only a Boolean and not the error
        // kind. The kind is kept only in the warning log.
        removeFamilyMemberFailure?.let { failure ->
            ArloLog.w(arloAPIDataSource.TAG, "removeFamilyMember failed $failure")
            return false
        }
        // True requires a non-null body whose success flag is exactly true. A missing body or a
        // null flag gives false.
        return removeFamilyMemberResult?.success == true
    }
}
