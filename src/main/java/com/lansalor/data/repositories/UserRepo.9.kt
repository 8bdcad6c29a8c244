package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.pin.PinDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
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

class UserRepo: UserActions {

    companion object {
        /**
         * lazy uses synchronized initialization by default, so concurrent first reads still share
         * one UserRepo.
         */
        private val instanceDelegate: Lazy<UserRepo> = lazy {
            UserRepo()
        }

        val instance : UserRepo
            get() = instanceDelegate.value
    }

    /**
     * Read through instance in the 401 branch, so the unauthorized handling depends on which user
     * is active on the singleton.
     */
    private var activeUser: UserEntity? = null

    override suspend fun createPin(pin: String): Boolean {
        ArloLog.d(this.TAG, "createPin for user ${AppArchitecture.userId}")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val dto = PinDTO(pin)
        val pinResponse: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response = authorizedArloAPIDataSource.createPin(AppArchitecture.userId, AppArchitecture.authToken, dto)
            // Every branch below decides synchronously inside this block, so the coroutine
            // suspends only for as long as the block runs.
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    200, 201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }
                    // Only 500 counts as a server error. Other 5xx codes fall through to the
                    // generic branch and are parsed as endpoint errors.
                    500 -> {
                        val request = response.raw().request.url
                        val errorResponseDetails = "Server error response: url= ${request}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // errorBody() can be read only once, so it is parsed a single time here
                        // and reused by both branches. A null or empty body makes fromJson return
                        // null, which ends in the generic unknown endpoint error.
                        val errorResponse = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == 401) {
                            val request = response.raw().request.url
                            val errorResponseDetails = "Unauthorized response: url= ${request}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                            // Only the account reset endpoint fails the call; other unauthorized responses are broadcast
                            instance.getActiveUser()?.userId?.let { uId ->
                                if (response.raw().request.url.encodedPath.contains("hmsweb/user/${uId}/account/reset")) {
                                    if (errorResponse != null && errorResponse is ArloAPIResponseDTO<*>) {
                                        val data: LinkedTreeMap<String, Any>? = errorResponse.data as? LinkedTreeMap<String, Any>
                                        // "error" wins over "code". With neither key the code is
                                        // "999999". If a key is present but its value is not a
                                        // string, the code is null and the log below is skipped.
                                        val errorCode: String? = if(data?.containsKey("error") == true) data["error"] as? String else if (data?.containsKey("code") == true)  data["code"] as? String else "999999"
                                        val errorReason: String? = if(data?.containsKey("reason") == true) data["reason"] as? String else if (data?.containsKey("message") == true)  data["message"] as? String else null
                                        val domainErrorKind = when (response.code()) {
                                            401 -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                        }
                                        if (errorCode != null) {
                                            val errorDetails = "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason"
                                            FirebaseCrashlytics.getInstance().log(errorDetails)
                                        }
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(domainErrorKind))
                                    } else {
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else if (errorResponse != null && errorResponse is ArloAPIResponseDTO<*>) {
                            val data: LinkedTreeMap<String, Any>? = errorResponse.data as? LinkedTreeMap<String, Any>
                            // Example: data {"code":"E1","message":"bad"} gives errorCode "E1" and
                            // errorReason "bad". Data {"error":"E2"} gives "E2" with a null
                            // reason, so the default reason text is used.
                            val errorCode: String? = if(data?.containsKey("error") == true) data["error"] as? String else if (data?.containsKey("code") == true)  data["code"] as? String else "999999"
                            val errorReason: String? = if(data?.containsKey("reason") == true) data["reason"] as? String else if (data?.containsKey("message") == true)  data["message"] as? String else null
                            val domainErrorKind = when {
                                response.code() == 401 -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                            }
                            // errorCode is null only when the matched key holds a non-string
                            // value. The "999999" fallback is still logged.
                            if (errorCode != null) {
                                val errorResponseDetails = "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason"
                                FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(domainErrorKind))
                        } else {
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")))
                        }
                    }
                }
            }
        } catch (error: SocketTimeoutException) {
            error.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: UnknownHostException) {
            error.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: IllegalStateException) {
            error.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (error: IOException) {
            error.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: JsonSyntaxException) {
            error.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        // A 200 or 201 with a null body, or a body whose success is not true, returns false rather
        // than throwing.
        return pinResponse?.success == true
    }
}
