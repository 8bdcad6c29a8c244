package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.smartDevices.PrimaryDeviceSettingsDTO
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
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class UserRepo : UserActions {
    companion object {
        /**
         * The lazy delegate uses the default synchronized mode, so concurrent first calls share a
         * single instance.
         */
        private val instanceDelegate = lazy { UserRepo() }
        fun getInstance(): UserRepo = instanceDelegate.value
    }

    private var activeUser: UserEntity? = null

    override suspend fun updatePrimaryDeviceSettings(
        androidId: String,
        crashDetection: Boolean,
        locationTracking: Boolean,
        pushNotification: Boolean,
    ): Boolean {
        ArloLog.d(TAG, "updatePrimaryDeviceSettings")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()
        val primaryDeviceSettings = PrimaryDeviceSettingsDTO(
            crashDetection = crashDetection,
            locationTracking = locationTracking,
            pushNotification = pushNotification
        )
        ArloLog.d(authorizedArloAPIDataSource.TAG, "updatePrimaryDeviceSettings $primaryDeviceSettings")
        try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response =
                authorizedArloAPIDataSource.configureSettings(
                    AppArchitecture.userId, androidId,
                    AppArchitecture.authToken,
                    primaryDeviceSettings
                )
            ArloLog.d(response.TAG, "response get ${response.raw()}")

            // Only 200 and 201 count as success; every other 2xx code goes through the error
            // parsing below.
            when (response.code()) {
                200, 201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    // A missing body, or a null or false success flag, reports false instead of
                    // throwing.
                    return response.body()?.success == true
                }
                500 -> {
                    val url = response.raw().request.url
                    FirebaseCrashlytics.getInstance()
                        .log("Server error response: url= $url, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    // A null or empty error body makes Gson return null, which leads to the error
                    // kinds built without an error code.
                    val arloAPIResponseDto =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // The sentinel "999999" survives only when the body does not parse to a map or
                    // the map has neither "error" nor "code". A key holding a non-string value
                    // sets it to null, which skips the Crashlytics log below.
                    var errorCode: String? = "999999"
                    var reason: String? = null
                    (arloAPIResponseDto?.data as? LinkedTreeMap<*, *>)?.let { data ->
                        if (data.containsKey("error")) {
                            errorCode = data["error"] as? String
                        } else if (data.containsKey("code")) {
                            errorCode = data["code"] as? String
                        }
                        // "reason" wins over "message" when both are present; neither present
                        // leaves reason null, and the default text is used when building the
                        // endpoint error.
                        reason = when {
                            data.containsKey("reason") -> data["reason"] as? String
                            data.containsKey("message") -> data["message"] as? String
                            else -> null
                        }
                    }
                    if (response.code() == 401) {
                        val url = response.raw().request.url
                        FirebaseCrashlytics.getInstance()
                            .log("Unauthorized response: url= $url, code= ${response.code()}")
                        // A 401 from the active user's account reset call is reported to the caller;
                        // any other 401 goes to the global unauthorized handler.
                        val resetUserURL = getInstance().getActiveUser()?.userId?.let {
                            "hmsweb/user/${it}/account/reset"
                        }
                        // With no active user id every 401 is sent to the unauthorized handler.
                        // Otherwise only a request whose encoded path contains the reset path, for
                        // example "hmsweb/user/42/account/reset", falls through and is thrown to
                        // the caller.
                        if (resetUserURL == null || !response.raw().request.url.encodedPath.contains(resetUserURL)) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Never resumes; the unauthorized handler takes over from here.
                            awaitCancellation()
                        }
                        // A 401 always ends in a throw here, so the generic endpoint error below
                        // is reached only for codes other than 200, 201, 500 and 401.
                        arloAPIResponseDto?.let {
                            if (errorCode != null) {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                            }
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse(errorCode))
                        } ?: throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                    }
                    arloAPIResponseDto?.let {
                        if (errorCode != null) {
                            val url = response.raw().request.url
                            FirebaseCrashlytics.getInstance()
                                .log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                        }
                        throw LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(
                                errorCode,
                                reason ?: "Unknown endpoint error has occurred")
                        )
                    } ?: throw LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(
                            reason = "Unknown endpoint error has occurred"
                        )
                    )
                }
            }
        } catch (e: SocketTimeoutException) {
            // A null localized message logs nothing, but the mapped error is still thrown.
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Parsing failures are mapped to ParsingError, while transport failures below become
            // ConnectionError.
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }

}
