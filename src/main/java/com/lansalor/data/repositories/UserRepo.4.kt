package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.UserDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.updateUserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.awaitCancellation

import org.greenrobot.eventbus.EventBus

class UserRepo private constructor() : UserActions {

    override suspend fun getUserInfo(userId: String): UserEntity? {
        ArloLog.d(TAG, "getUserInfo")
        val api = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        var responseContent: ArloAPIResponseDTO<*>? = null
        try {
            ArloLog.d(api.TAG, "invoke endpoint")
            val response = api.getUserInfo(userId, AppArchitecture.getAuthToken())
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            when (response.code()) {
                200, 201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    // A 200 or 201 with an empty body leaves responseContent null, and the method
                    // returns null rather than throwing.
                    responseContent = response.body()
                }
                // Server errors are logged with URL and code before throwing, and no body parsing
                // is attempted.
                500 -> throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()).also { FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}") }
                else -> {
                    val status = response.code()
                    // An empty or missing error body makes fromJson return null, which leads to
                    // the generic endpoint error below; malformed JSON throws JsonSyntaxException
                    // and is reported as a parsing error.
                    val errorBodyDTO =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // Gson deserializes the untyped data field as a LinkedTreeMap, so any other
                    // shape leaves errorBody null and the defaults apply.
                    val errorBody = errorBodyDTO?.data as? LinkedTreeMap<*, *>
                    // "error" wins over "code" when both keys exist; if neither is present the
                    // fallback code "999999" is used, and a non-string value yields null.
                    val errorCode = when {
                        errorBody?.containsKey("error") == true -> {
                            errorBody["error"] as? String
                        }
                        errorBody?.containsKey("code") == true -> {
                            errorBody["code"] as? String
                        }
                        else -> "999999"
                    }
                    // "reason" wins over "message"; the result is only used for logging and as the
                    // endpoint error text.
                    val additionalReason = when {
                        errorBody?.containsKey("reason") == true -> {
                            errorBody["reason"] as? String
                        }

                        errorBody?.containsKey("message") == true -> {
                            errorBody["message"] as? String
                        }
                        else -> null
                    }


                    if (status == 401) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                        instance.activeUser?.userId?.let {
                            // The reset endpoint is matched by path against the cached active
                            // user's id; with no active user this branch is skipped and the event
                            // is posted instead.
                            if (response.raw().request.url.encodedPath.contains("hmsweb/user/$it/account/reset")) {
                                if (errorBodyDTO != null) {
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = $status, errorCode = $errorCode, reason = $additionalReason")
                                    }
                                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse(errorCode))
                                } else {
                                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                }
                            } else {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        // no result is delivered here; the call stays suspended until it is cancelled
                        awaitCancellation()
                    } else if (errorBodyDTO != null) {
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = $status, errorCode = $errorCode, reason = $additionalReason")
                        }
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorCode, additionalReason?: "Unknown endpoint error has occurred"))
                    } else {
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                    }
                }
            }
        } catch (ste: SocketTimeoutException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ste: UnknownHostException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ste: IllegalStateException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ste: IOException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ste: JsonSyntaxException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        //continue for success scenario
        val responseDto = responseContent?.data as UserDTO?



            if (responseDto != null) {
                ArloLog.d(api.TAG, "getUserInfo: data is not null $responseDto ")
                //convert DTO to Entity object
                val data: UserEntity = UserMapper.convertUserDTOToUserEntity(responseDto)
                    ?: run {
                        ArloLog.d(
                            api.TAG,
                            "getUserInfo: convertUserDTOToUserEntity returned null. Cannot parse user info. "
                        )
                        return null
                    }
                // Only the authenticated user's info is merged into activeUser; data for any other
                // user is returned without touching the cache.
                if (AppArchitecture.getUserId() == data.userId) {
                    ArloLog.d(api.TAG, "user info of the authenticated user")

                    // An existing activeUser is updated in place so references already held
                    // elsewhere see the new values.
                    if (activeUser != null) {
                        activeUser?.updateUserEntity(data)
                    } else {
                        activeUser =
                            data
                    }

                    // mainFamily is replaced only when a matching family id is found, so a stale
                    // main family survives if none matches.
                    val mainFamily =
                        activeUser?.families?.find { it.familyId == data.singleFamilyId }
                    if (mainFamily != null) {
                        activeUser?.mainFamily = mainFamily
                    }
                    ArloLog.d(api.TAG, "Main family is ${activeUser?.mainFamily}")
                    return activeUser
                } else {
                    ArloLog.d(api.TAG, "getUserInfo: user info of another user ")
                }
                return data
            } else {
                ArloLog.d(api.TAG, "getUserInfo: data is null")
            }
            return null
    }

    /**
     * Shared mutable state on the singleton, written here without synchronization.
     */
    var activeUser: UserEntity? = null

    companion object {
        /**
         * Lazy singleton; the constructor is private, so this is the only instance.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }
}
