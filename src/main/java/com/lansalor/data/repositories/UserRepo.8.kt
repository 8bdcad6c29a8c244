package com.lansalor.data.repositories

import android.content.SharedPreferences
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.smartDevices.UpdatePushTokenDTO
import com.lansalor.data.datasources.models.smartDevices.UpdatePushTokenResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus

class UserRepo(private val sharedPref: SharedPreferences) : UserActions {

    companion object {
        val instance: UserRepo by lazy { UserRepo(AppArchitecture.getSharedPreferences()) }
    }

    private var activeUser: UserEntity? = null

    override fun getActiveUser(): UserEntity? {
        return activeUser
    }


    /* -------------------------------------------------------------------------------------------------
    * Push Token
    * ------------------------------------------------------------------------------------------------*/

    override suspend fun updateDevicePushToken(token: String): Boolean {
        val authorizedArloAPI = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        // A blank token, including one made only of spaces, is replaced by a freshly fetched FCM
        // token, which may itself be empty if the fetch fails.
        val finalToken = token.ifBlank { getFCMToken() }
        val dto = UpdatePushTokenDTO(finalToken)
        ArloLog.d("UserRepo", "UserRepo update push token -")


        try {
            ArloLog.d(authorizedArloAPI.TAG, "invoke endpoint")
            val response = authorizedArloAPI.updatePushToken(AppArchitecture.getUserId(), DataUtils.getAndroidID(), AppArchitecture.getAuthToken(), dto)
            ArloLog.d(response.TAG, "response get " + response.raw())
            // The when block either logs success or throws (or suspends forever), so only 200 and
            // 201 reach the body handling below.
            when (response.code()) {
                200, 201 -> ArloLog.d(response.TAG, "successful response " + response.body())
                500 -> {
                    // Get the unsuccesfulResponse and set the error
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request().url()}, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    val gson = Gson()
                    // The error body is read once here; a null or empty body makes Gson return
                    // null, which falls through to the generic error branches below.
                    val gsonDto = gson.fromJson<ArloAPIResponseDTO>(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // An Unauthorized response on the account reset endpoint is mapped to an error,
                    // any other Unauthorized response is reported through the event bus
                    if (response.code() == 401) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request().url()}, code= ${response.code()}")
                        instance.getActiveUser()?.userId?.let { activeUserId ->
                            if (response.raw().request().url().encodedPath().contains("hmsweb/user/${activeUserId}/account/reset")) {
                                // Gson was asked for ArloAPIResponseDTO, so this check holds only
                                // if that type is an UpdatePushTokenResponseDTO; otherwise a bare
                                // unauthorized error is thrown.
                                if (gsonDto is UpdatePushTokenResponseDTO) {
                                    // parse the errorCode and Reason for the crash reports
                                    val errorCode: String? = when {
                                        (gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("error")) -> (gsonDto.data as LinkedTreeMap<*, *>)["error"] as? String
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("code") -> (gsonDto.data as LinkedTreeMap<*, *>)["code"] as? String
                                        else -> "999999"
                                    }
                                    // "reason" wins over "message"; a non-string value in either
                                    // key yields null through the safe cast.
                                    val errorReason: String? = when {
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("reason") -> (gsonDto.data as LinkedTreeMap<*, *>)["reason"] as? String
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("message") -> (gsonDto.data as LinkedTreeMap<*, *>)["message"] as? String
                                        else -> null
                                    }

                                    // Only 401 responses reach this branch, so the mapping always
                                    // yields UnAuthorisedResponse; errorReason is computed but not
                                    // used for the thrown kind.
                                    val mappedErrorKind = when (response.code()) {
                                        401 -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                    }
                                    // The crash log line is written only when a code was found; a
                                    // value that was present but not a string gives null here and
                                    // skips the log.
                                    errorCode?.also {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                    }
                                    throw LocalizedDomainError.ArloAPIError(mappedErrorKind)
                                } else {
                                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                }
                            } else {
                                // A 401 from any other endpoint is treated as a session-wide
                                // failure: listeners on the event bus handle it, and this call
                                // never returns normally.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                // Stay suspended until the coroutine gets cancelled
                                awaitCancellation()
                            }
                        } ?: run {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Stay suspended until the coroutine gets cancelled
                            awaitCancellation()
                        }
                    } else {
                        when (gsonDto) {
                            is UpdatePushTokenResponseDTO -> {
                                // parse the errorCode and Reason for the crash reports
                                val errorCode: String? = when {
                                    (gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("error")) -> (gsonDto.data as LinkedTreeMap<*, *>)["error"] as? String
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("code") -> (gsonDto.data as LinkedTreeMap<*, *>)["code"] as? String
                                    else -> "999999"
                                }
                                val errorReason: String? = when {
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("reason") -> (gsonDto.data as LinkedTreeMap<*, *>)["reason"] as? String
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("message") -> (gsonDto.data as LinkedTreeMap<*, *>)["message"] as? String
                                    else -> null
                                }

                                val mappedErrorKind = when (response.code()) {
                                    401 -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                }
                                errorCode?.also {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                }
                                throw LocalizedDomainError.ArloAPIError(mappedErrorKind)
                            }
                            else -> throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                        }
                    }
                }
            }

            // The "firebase_token_needs_update" flag is cleared only when the server reports
            // success; a 2xx with success false leaves it set for a later retry.
            response.body()?.also {
                if (it.success) {
                    ArloLog.d("UserRepo", "Update token succeeded")
                    sharedPref.edit().putBoolean("firebase_token_needs_update", false).apply()
                }
            }
            // A 2xx with a missing body returns false instead of throwing.
            return response.body()?.success == true
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }


    /**
     * Never fails: a failed fetch or a null result resumes with an empty string, so callers must
     * check for blank.
     */
    suspend fun getFCMToken(): String {
        return suspendCoroutine {

            // The listener resumes the continuation exactly once on every path; resuming a second
            // time would throw.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    ArloLog.w("Repo", "Fetching FCM registration token failed", task.exception)
                    it.resume("")
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val tkn = task.result

                it.resume(tkn.orEmpty())
            })


        }
    }

    // HelperFunctions
    private fun getExpirationDate(expiresIn: String?): Long? {
        return if (expiresIn == null) {
            5 * 60 * 1000
        } else try {
            expiresIn.toLong() * 1000
        } catch (e: NumberFormatException) {
            5 * 60 * 1000
        }
    }
}
