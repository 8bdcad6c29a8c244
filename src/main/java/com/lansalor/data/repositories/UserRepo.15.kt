package com.lansalor.data.repositories

import android.content.SharedPreferences
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.AppSettingsEntity
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.UpdateSubscriptionEngagementsEntity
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

class UserRepo(private val sharedPref: SharedPreferences) : UserActions {
    private var activeUser: UserEntity? = null



    override suspend fun updateSubscriptionEngagements(updateSubscriptionEngagements: UpdateSubscriptionEngagementsEntity): Boolean {
        ArloLog.d(TAG, "update subscription engagements")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        val updateEngagementsDTO = UserMapper.convertPendingEngagementsEntityToUpdateEngagementsDTO(updateSubscriptionEngagements)
        // Throws ClassCastException if the provider's data source is not a RestDataSource; that is
        // rethrown as is by the catch below.
        val source = authorizedArloAPIDataSource as RestDataSource
        val response: ArloAPIResponseDTO? = try {
            ArloLog.d(source.TAG, "invoke endpoint")
            val apiResponse = authorizedArloAPIDataSource.updateUserSubscriptionEngagements(AppArchitecture.getAuthToken(), updateEngagementsDTO)
            suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(apiResponse.TAG, "response get " + apiResponse.raw())

                // Turns the error body of a failed call into the matching domain error
                fun resumeWithErrorResponse(errorResponse: ArloAPIResponseDTO) {
                    // Defaults to "999999" when the body carries neither "error" nor "code"; a key
                    // present with a non-string value yields null instead.
                    var errorCode: String? = "999999"
                    // Gson turns an untyped JSON object into a LinkedTreeMap, so any other shape
                    // of data is treated as absent.
                    val data: Map<*, *>? = errorResponse.data as? LinkedTreeMap<*, *>
                    if (data != null && data.containsKey("error")) {
                        errorCode = data["error"] as? String
                    } else if (data != null && data.containsKey("code")) {
                        errorCode = data["code"] as? String
                    }
                    // "reason" wins over "message"; if neither is a string the endpoint error
                    // falls back to a generic text.
                    val reason: String? = if (data != null && data.containsKey("reason")) {
                        data["reason"] as? String
                    } else if (data != null && data.containsKey("message")) {
                        data["message"] as? String
                    } else {
                        null
                    }
                    val kind: ArloAPIErrorKind = if (apiResponse.code() == 401) {
                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                    } else {
                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                    }
                    // Logged only when some error code survived, which includes the "999999"
                    // default.
                    if (errorCode != null) {
                        FirebaseCrashlytics.getInstance().log(
                            "Error response: url= " + apiResponse.raw().request.url + ", status = " + apiResponse.code() +
                                ", errorCode = " + errorCode + ", reason = " + reason
                        )
                    }
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                }

                val code = apiResponse.code()
                // Only 200 and 201 count as success; a success with an empty body resumes with
                // null, which makes the method return false.
                if (code == 200 || code == 201) {
                    ArloLog.d(apiResponse.TAG, "successful response " + apiResponse.body())
                    continuation.resume(apiResponse.body())
                } else if (code == 500) {
                    FirebaseCrashlytics.getInstance().log("Server error response: url= " + apiResponse.raw().request.url + ", code= " + apiResponse.code())
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                } else {
                    // Gson returns null for a null or empty body, which leads to the generic
                    // endpoint error below; malformed JSON throws JsonSyntaxException, caught
                    // further down.
                    val errorDTO: ArloAPIResponseDTO? = Gson().fromJson(apiResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    if (apiResponse.code() == 401) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= " + apiResponse.raw().request.url + ", code= " + apiResponse.code())
                        // A 401 never resumes the continuation unless the path is the account
                        // reset call, so the coroutine stays suspended after the event is posted;
                        // with no active user there is no userId to match, so the event is always
                        // posted.
                        getInstance().getActiveUser()?.userId?.let { userId ->
                            // Only the account reset call reports its own error; any other 401 is broadcast
                            if (apiResponse.raw().request.url.encodedPath.contains("hmsweb/user/" + userId + "/account/reset")) {
                                if (errorDTO != null) {
                                    resumeWithErrorResponse(errorDTO)
                                } else {
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            } else {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                    } else if (errorDTO != null) {
                        resumeWithErrorResponse(errorDTO)
                    } else {
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")))
                    }
                }
            }
        } catch (exception: Exception) {
            // IllegalStateException is checked before the IOException branches and maps to a
            // parsing error; the order matters only among unrelated types, since each branch
            // rethrows a domain error.
            when(exception) {
                is SocketTimeoutException -> {
                    val msg = exception.localizedMessage
                    msg?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is UnknownHostException -> {
                    val msg = exception.localizedMessage
                    msg?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is IllegalStateException -> {
                    val msg = exception.localizedMessage
                    msg?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                is IOException -> {
                    val msg = exception.localizedMessage
                    msg?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is com.google.gson.JsonSyntaxException -> {
                    val msg = exception.localizedMessage
                    msg?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                else -> {
                    // Anything else, including the domain errors thrown by resumeWithException and
                    // coroutine cancellation, passes through unchanged.
                    throw exception
                }
            }
        }
        // True only when a 2xx body arrived and reports success.
        return response != null && response.success
    }

    override suspend fun saveAppSettings(appSettingsEntity: AppSettingsEntity) {
        val editor = sharedPref.edit()
        // Only settings that are set are written, so a null field keeps the stored value.
        appSettingsEntity.hasZenErrors?.let {
            editor.putBoolean("hasZenErrors", it)
        }
        appSettingsEntity.hasZenWarnings?.let {
            editor.putBoolean("hasZenWarnings", it)
        }
        // apply writes asynchronously; a getAppSettings right after still sees the new values
        // through the in-memory preferences.
        editor.apply()
    }

    override suspend fun getAppSettings(): AppSettingsEntity {
        // Settings never saved read as false.
        val hasZenErrors = sharedPref.getBoolean("hasZenErrors", false)
        val hasZenWarnings = sharedPref.getBoolean("hasZenWarnings", false)

        return AppSettingsEntity(
            hasZenErrors = hasZenErrors,
            hasZenWarnings = hasZenWarnings
        )
    }


    companion object {
        /**
         * Created on first use, in a thread-safe way by default, so the application's preferences
         * must already be available then.
         */
        private val instanceDelegate = lazy {
            UserRepo(sharedPref = ArloCoreApplication.getInstance().getSharePref())
        }

        fun getInstance() = instanceDelegate.value
    }
}
