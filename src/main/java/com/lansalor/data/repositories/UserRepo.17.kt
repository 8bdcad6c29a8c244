package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.location.LocationsDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.LocationEntity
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

class UserRepo: UserActions {

    companion object {
        /**
         * Created on first access; `lazy` defaults to synchronized initialization, so all threads
         * share one instance.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }

    private var activeUser: UserEntity? = null

    // Loads the user's last known locations; returns an empty list when the response has no data.
    override suspend fun getUserLocations(
        familyId: String?,
        userId: String?,
        count: Int?,
        startDate: Long?,
        endDate: Long?,
        type: List<CheckInType>?
    ): List<LocationEntity> {

        ArloLog.d(TAG, "getUserLocations")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // A null `type` passes a null list rather than an empty one.
        val typeNames = type?.map {
            it.typeName
        }
        val arloAPIResponseDTO = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response = authorizedArloAPIDataSource.getLastKnownLocations(
                authToken = AppArchitecture.authToken,
                familyId = familyId,
                userId = userId,
                count = count,
                type = typeNames,
                startDate = startDate,
                endDate = endDate)
            ArloLog.d(response.TAG, "response get " + response.raw())
            // Only 200 and 201 count as success; any other 2xx, such as 204, falls to the error
            // branch and is parsed as an error body.
            when (response.code()) {
                200, 201 -> {
                    ArloLog.d(response.TAG, "successful response " + response.body())
                    response.body()
                }
                // Only 500 is mapped to ServerError without reading the body; other 5xx codes go
                // through error-body parsing below.
                500 -> {
                    FirebaseCrashlytics.getInstance().log(
                        "Server error response: url= ${response.raw().request.url}" +
                                ", code= ${response.code()}"
                    )
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    // Gson returns null for a null body string, which leads to the generic error
                    // branches. Malformed JSON throws JsonSyntaxException, which the catch below
                    // maps to ParsingError.
                    val errorResponse =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    if (response.code() == 401) {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request.url}" +
                                    ", code= ${response.code()}"
                        )
                        // Reads the active user through the shared instance, so a 401 is only tied
                        // to the reset path while a user is set.
                        val activeUserId = instance.getActiveUser()?.userId
                        // A 401 from the current user's account-reset call is reported to the
                        // caller as an error. Every other 401 is broadcast instead.
                        if (activeUserId != null && response.raw().request.url.encodedPath.contains(
                                "hmsweb/user/$activeUserId/account/reset")) {
                            if (errorResponse != null) {
                                val data = errorResponse.data
                                val map = data as? LinkedTreeMap<*, *>
                                // "error" takes precedence over "code". "999999" is used only when
                                // `data` is not a map or has neither key. If a key exists but its
                                // value is not a String, the code is null.
                                val errorCode = when {
                                    map != null && map.containsKey("error") -> {
                                        (map?.get("error") as? String)
                                    }
                                    map != null && map.containsKey("code") -> {
                                        (map?.get("code") as? String)
                                    }
                                    else -> "999999"
                                }
                                // "reason" takes precedence over "message". Null here makes the
                                // description fall back to the generic text.
                                val reason = when {
                                    map != null && map.containsKey("reason") -> {
                                        (map?.get("reason") as? String)
                                    }
                                    map != null && map.containsKey("message") -> {
                                        (map?.get("message") as? String)
                                    }
                                    else -> null
                                }
                                val errorType = if (response.code() == 401) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        code = errorCode, description = (reason ?: "Unknown endpoint error" +
                                                " has occurred")
                                    )
                                }
                                // When the code is null because the value was not a String, no
                                // breadcrumb is logged.
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}" +
                                                ", status = ${response.code()}" +
                                                ", errorCode = $errorCode" +
                                                ", reason = $reason"
                                    )
                                }
                                throw LocalizedDomainError.ArloAPIError(errorKind = errorType)
                            } else {
                                throw LocalizedDomainError.ArloAPIError(
                                    errorKind = ArloAPIErrorKind.UnAuthorisedResponse()
                                )
                            }
                        } else {
                            // Listeners of UnauthorizedResponseEvent handle the session. This call
                            // then suspends instead of returning or throwing, so callers see
                            // neither a result nor an error until their scope is cancelled.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // The call never completes; it only ends when cancelled.
                            awaitCancellation()
                        }

                    } else {
                        if (errorResponse != null) {
                            val data = errorResponse.data
                            val map = data as? LinkedTreeMap<*, *>
                            // Same extraction as the account-reset branch; changes to either block
                            // have to be mirrored in the other.
                            val errorCode = when {
                                map != null && map.containsKey("error") -> {
                                    (map?.get("error") as? String)
                                }
                                map != null && map.containsKey("code") -> {
                                    (map?.get("code") as? String)
                                }
                                else -> "999999"
                            }
                            val reason = when {
                                map != null && map.containsKey("reason") -> {
                                    (map?.get("reason") as? String)
                                }
                                map != null && map.containsKey("message") -> {
                                    (map?.get("message") as? String)
                                }
                                else -> null
                            }
                            // In this branch the code is never 401, so the result is always
                            // EndpointError carrying the extracted code and reason.
                            val errorType = if (response.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    code = errorCode, description = (reason ?: "Unknown endpoint error" +
                                            " has occurred")
                                )
                            }
                            if (errorCode != null) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Error response: url= ${response.raw().request.url}" +
                                            ", status = ${response.code()}" +
                                            ", errorCode = $errorCode" +
                                            ", reason = $reason"
                                )
                            }
                            throw LocalizedDomainError.ArloAPIError(errorKind = errorType)
                        } else {
                            // The error body was missing or empty, so no code is available.
                            throw LocalizedDomainError.ArloAPIError(
                                errorKind = ArloAPIErrorKind.EndpointError(
                                    description = "Unknown endpoint error has occurred"
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            // Timeouts and unknown hosts are both reported as ConnectionError, like any other
            // IOException below.
            throw LocalizedDomainError.ArloAPIError(
                errorKind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: UnknownHostException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                errorKind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: IllegalStateException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            // IllegalStateException is caught before IOException and reported as ParsingError
            // rather than a connection failure.
            throw LocalizedDomainError.ArloAPIError(
                errorKind = ArloAPIErrorKind.ParsingError()
            )
        } catch (e: IOException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                errorKind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: JsonSyntaxException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                errorKind = ArloAPIErrorKind.ParsingError()
            )
        }
        // A null body or null `data` yields an empty list, so callers cannot tell "no locations"
        // from "no payload".
        val locationsDTO = arloAPIResponseDTO?.data as LocationsDTO?
        return locationsDTO?.let {
            UserMapper.convertLocationsDTOToLocationsEntities(it)
        } ?: emptyList()
    }

}
