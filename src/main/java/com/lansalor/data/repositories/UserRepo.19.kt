package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.DeleteAccountDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.wrapper.APIResult
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import java.net.HttpURLConnection
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.greenrobot.eventbus.EventBus

class UserRepo(
    private var activeUser: UserEntity? = null,
    private var subscriptionPlanEntity: SubscriptionPlanEntity? = null
) : UserActions {

    companion object {
        /**
         * One shared repository holds the cached user for the process. It is created on first
         * access.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }


    override suspend fun deleteUserAccount(
        userId: String?,
        email: String?,
        password: String?
    ): APIResult<Boolean> {
        val arloAPIDataSource = AuthorizedArloAPIProvider.getInstance()
            .getAuthorizedArloAPIDataSource()
        return try {
            arloAPIDataSource.invoke {
                val authToken = AppArchitecture.getAuthToken()
                val deleteUserDTO = DeleteAccountDTO(email, password)
                val response = deleteAccount(authToken, userId, deleteUserDTO)
                // Each branch below settles the continuation at most once. resumeWithException
                // makes the suspended call throw, and the surrounding catch picks that up.
                val responseDTO = suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                    ArloLog.d(response.getTAG(), "response get ${response.raw()}")
                    when (response.code()) {
                        HttpURLConnection.HTTP_OK,
                        HttpURLConnection.HTTP_CREATED -> {
                            ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                            continuation.resume(response.body())
                        }
                        // A 500 skips body parsing and always maps to a generic server error.
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            val url = response.raw().request().url()
                            val code = response.code()
                            val log = "Server error response: url= $url, code= $code"
                            FirebaseCrashlytics.getInstance().log(log)
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.ServerError()
                                )
                            )
                        }
                        else -> {
                            // errorBody().string() consumes the body, so it is read once here and
                            // reused by every branch below. A null or empty body makes Gson return
                            // null.
                            val errorResponseDTO =
                                Gson().fromJson(
                                    response.errorBody()?.string(),
                                    ArloAPIResponseDTO::class.java
                                )
                            // The error payload keeps its "data" field as a Gson LinkedTreeMap
                            // when the DTO types it loosely, so fields are read by key.
                            val dataMap = errorResponseDTO?.data as? LinkedTreeMap<*, *>

                            // "error" takes precedence over "code". When neither key exists, the
                            // fallback "999999" is used. A key that is present but not a string
                            // yields null rather than the fallback.
                            val errorCode = if (dataMap != null && dataMap.containsKey("error"))
                                dataMap["error"] as? String
                            else if (dataMap != null && dataMap.containsKey("code"))
                                dataMap["code"] as? String
                            else
                                "999999"

                            // "reason" takes precedence over "message". When neither exists, the
                            // message is null and a default text is used further down.
                            val errorMessage = if (dataMap != null && dataMap.containsKey("reason"))
                                dataMap["reason"] as? String
                            else if (dataMap != null && dataMap.containsKey("message"))
                                dataMap["message"] as? String
                            else null

                            when (response.code()) {
                                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    val url = response.raw().request().url()
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                                    // The active user is read from the shared instance, not this
                                    // object, so the reset-path check depends on what that
                                    // instance holds.
                                    val activeUserId = UserRepo.instance.getActiveUser()?.userId
                                    // A 401 from the account reset endpoint is returned as an error, any other 401 is broadcast
                                    if (activeUserId == null) {
                                        EventBus.getDefault().post(
                                            UnauthorizedResponseEvent()
                                        )
                                    } else if (response.raw().request().url().encodedPath()
                                            .contains(
                                                "hmsweb/user/$activeUserId/account/reset"
                                            )
                                    ) {
                                        // A 401 from the reset endpoint is turned into an error so
                                        // the caller can report a wrong password instead of
                                        // logging the user out.
                                        if (errorResponseDTO != null) {
                                            val apiErrorKind =
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            // Crashlytics gets a breadcrumb only when an error
                                            // code could be extracted.
                                            if (errorCode != null) {
                                                val url =
                                                    response.raw().request().url()
                                                val code = response.code()
                                                val log = "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorMessage"
                                                FirebaseCrashlytics.getInstance().log(log)
                                            }
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(
                                                    apiErrorKind
                                                )
                                            )
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(
                                                    ArloAPIErrorKind.UnAuthorisedResponse()
                                                )
                                            )
                                        }
                                    } else {
                                        EventBus.getDefault().post(
                                            UnauthorizedResponseEvent()
                                        )
                                    }
                                }
                                else -> {
                                    if (errorResponseDTO != null) {
                                        val apiErrorKind = ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorMessage ?: "Unknown endpoint error has occurred"
                                        )
                                        // Crashlytics gets a breadcrumb only when an error code
                                        // could be extracted. The default "999999" also counts as
                                        // a code here.
                                        if (errorCode != null) {
                                            val url =
                                                response.raw().request().url()
                                            val code = response.code()
                                            val log = "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorMessage"
                                            FirebaseCrashlytics.getInstance().log(log)
                                        }
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                apiErrorKind
                                            )
                                        )
                                    } else {
                                        // An unparseable error body still produces an endpoint
                                        // error with a fixed message and no code.
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                ArloAPIErrorKind.EndpointError(
                                                    message = "Unknown endpoint error has occurred"
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // A 2xx response with no body, or with no success flag, is reported as
                // Success(false) rather than as an error.
                APIResult.Success(responseDTO?.success ?: false)
            }

        } catch (exception: LocalizedDomainError) {
            ArloLog.w(arloAPIDataSource.getTAG(), "deleteUserAccount failed $exception")
            APIResult.Error(exception)
        }
    }

    /**
     * Both cached values are dropped, so the next session starts without a user or subscription
     * plan.
     */
    fun clearCacheOnLogout() {
        setActiveUser(null)
        subscriptionPlanEntity = null
    }

    fun getActiveUser(): UserEntity? = activeUser

    fun setActiveUser(activeUser: UserEntity?) {
        this.activeUser = activeUser
    }

    fun updateActiveUserTrackingMode(trackingMode: TrackingModeType) {
        // This does nothing when there is no active user or no main family. It mutates the cached
        // entity in place.
        getActiveUser()?.mainFamily?.trackingMode = trackingMode
    }
}
