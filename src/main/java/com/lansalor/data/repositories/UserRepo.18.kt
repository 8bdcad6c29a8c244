package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.RequestCheckInDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class UserRepo : UserActions {
    private var activeUser: UserEntity? = null

    override suspend fun requestCheckIn(familyId: String, userId: String, message: String): Boolean {
        ArloLog.d(getTAG(), "requestCheckIn")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()
        val dto = RequestCheckInDTO(message)

        try {
            ArloLog.d(authorizedArloAPIDataSource.getTAG(), "invoke endpoint")
            val response = authorizedArloAPIDataSource.requestCheckIn(
                AppArchitecture.getAuthToken(),
                familyId,
                userId,
                dto
            )
            ArloLog.d(response.getTAG(), "response get ${response.raw()}")
            when (response.code()) {
                200, 201 -> {
                    ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                    // A missing body or a missing or null success flag counts as false, not as an
                    // error.
                    return response.body()?.success == true
                }
                // Server errors carry no parsed body. Only the URL and status are logged before
                // the error is thrown.
                500 -> {
                    val errorKind = ArloAPIErrorKind.ServerError()
                    val url = response.raw().request().url()
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $code")
                    throw LocalizedDomainError.ArloAPIError(
                        errorKind
                    )
                }
                else -> {
                    // Gson returns null for a null body string, so a missing error body reaches
                    // the final else branch. A body that is not valid JSON throws
                    // JsonSyntaxException, which is reported as ParsingError.
                    val errorServerResponse = Gson().fromJson(
                        response.errorBody()?.string(),
                        ArloAPIResponseDTO::class.java
                    )
                    // A 401 for the active user's account-reset path throws like other errors. Any
                    // other 401 posts an UnauthorizedResponseEvent and then suspends without
                    // returning.
                    if (response.code() == 401) {
                        // Get url
                        val url = response.raw().request().url()
                        val code = response.code()
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                        // The active user is read through the shared singleton rather than from
                        // this object's own state.
                        val activeUserForCheck = getInstance().getActiveUser()
                        val activePUserIdForCheck = activeUserForCheck?.userId
                        if (activeUserForCheck != null && activePUserIdForCheck != null &&
                            response.raw().request().url().encodedPath().contains("hmsweb/user/$activePUserIdForCheck/account/reset")) {
                            if (errorServerResponse != null) {
                                val data = errorServerResponse.data as? LinkedTreeMap<*, *>
                                // The code is taken from "error", then from "code", and falls back
                                // to "999999" only when neither key exists. If a key exists but
                                // its value is not a String, the result is null. For example,
                                // {"error": 42} gives null, while {} gives "999999".
                                val errorCode = if (data != null && data.containsKey("error"))
                                    data["error"] as? String else
                                    if (data != null && data.containsKey("code"))
                                        data["code"] as? String else
                                        "999999"
                                // The reason prefers "reason" over "message". It is null when the
                                // data is not a map or has neither key.
                                val reason = data?.let {
                                    if (it.containsKey("reason"))
                                        it["reason"] as? String else
                                        if (it.containsKey("message"))
                                            it["message"] as? String else
                                            null
                                }
                                val errorKind = if (response.code() == 401)
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                else
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                throw LocalizedDomainError.ArloAPIError(
                                    errorKind
                                )
                            } else {
                                throw LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.UnAuthorisedResponse()
                                )
                            }                    }
                        else {
                            // Notify listeners of the unauthorized response
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // No result is delivered for this response, so the call stays suspended
                            return suspendCancellableCoroutine { }
                        }
                    } else if (errorServerResponse != null) {
                        val data = errorServerResponse.data as? LinkedTreeMap<*, *>
                        // This parsing is the same as in the reset-path branch. A change to the
                        // key order in one place must be made in both, or the two error paths will
                        // report different codes.
                        val errorCode = if (data != null && data.containsKey("error"))
                            data["error"] as? String else
                            if (data != null && data.containsKey("code"))
                                data["code"] as? String else
                                "999999"
                        val reason = data?.let {
                            if (it.containsKey("reason"))
                                it["reason"] as? String else
                                if (it.containsKey("message"))
                                    it["message"] as? String else
                                    null
                        }
                        val errorKind = if (response.code() == 401)
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        else
                            ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        // The breadcrumb is logged only when a code was resolved. A non-String
                        // value under "error" or "code" leaves no log line, but the error is still
                        // thrown.
                        if (errorCode != null) {
                            val url = response.raw().request().url()
                            val code = response.code()
                            FirebaseCrashlytics.getInstance()
                                .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                        }
                        throw LocalizedDomainError.ArloAPIError(
                            errorKind
                        )
                    } else {
                        throw LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                }
            }
        } catch (exc: SocketTimeoutException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: UnknownHostException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: IllegalStateException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (exc: IOException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: JsonSyntaxException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls build exactly one UserRepo, so activeUser is
         * shared by every caller of getInstance.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserRepo()
        }
        fun getInstance(): UserRepo = instance.value
    }
}
