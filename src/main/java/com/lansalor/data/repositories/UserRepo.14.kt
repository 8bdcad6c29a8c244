package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.SubscriptionFeaturesDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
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

class UserRepo : UserActions {
    companion object {
        /**
         * Single lazily created instance; the 401 check reads the active user from it rather than
         * from this.
         */
        val instance by lazy { UserRepo() }
    }

    /**
     * Cached per instance and never cleared here, so it outlives failed requests.
     */
    private var activeUser: UserEntity? = null
    private var subscriptionFeaturesEntity: SubscriptionFeaturesEntity? = null

    /**
     * Gets the subscription features for the active user account.
     */
    override suspend fun getSubscriptionFeatures(): SubscriptionFeaturesEntity? {
        ArloLog.d(TAG, "get subscription features")
        val remoteArloAPIDataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance
            .getAuthorizedArloAPIDataSource()
        val restDataSource = remoteArloAPIDataSource as RestDataSource
        val responseBody: ArloAPIResponseDTO? = try {
            ArloLog.d(restDataSource.TAG, "invoke endpoint")
            val response = remoteArloAPIDataSource.getUserSubscriptionFeatures(
                AppArchitecture.authToken
            )
            suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(response.TAG, "response get " + response.raw())
                // Only 200 and 201 count as success; every other status, including other 2xx
                // codes, goes through error handling.
                when (response.code()) {
                    200, 201 -> {
                        ArloLog.d(
                            response.TAG, "successful response " + response.body()
                        )
                        // A success body may be null, which leaves the cached entity unchanged and
                        // returns the previous value.
                        continuation.resume(response.body())
                    }
                    500 -> {
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= ${response.raw().request().url()}, code= ${response.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // The error body can be read only once; a null or empty body yields a null
                        // DTO, and malformed JSON throws JsonSyntaxException, which the outer
                        // catch maps to ParsingError.
                        val errorResponse: ArloAPIResponseDTO? =
                            Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (response.code() == 401) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${response.raw()
                                    .request().url()}, code= ${response.code()}")
                            val userEntity = instance.getActiveUser()
                            val userId = userEntity?.userId
                            val encodedPath = response.raw().request().url().encodedPath()
                            // A 401 from the account reset path of the active user is not
                            // broadcast and falls through to the error parsing below, so it
                            // surfaces as UnAuthorisedResponse instead.
                            if (userId == null || !encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                // The continuation is left unresumed on this path.
                                return@suspendCancellableCoroutine
                            }

                        }
                        errorResponse?.let {
                            // Gson deserialises an untyped data field into a LinkedTreeMap, so any
                            // other shape skips the key lookups and uses the defaults below.
                            val dataMap = it.data as? LinkedTreeMap<*, *>

                            // "error" takes precedence over "code"; with no map at all the code
                            // falls back to "999999", while a present key holding a non-string
                            // gives null.
                            val error = when {
                                dataMap != null && dataMap.containsKey("error") -> {
                                    dataMap["error"] as? String
                                }
                                dataMap != null && dataMap.containsKey("code") -> {
                                    dataMap["code"] as? String
                                }
                                else -> "999999"
                            }

                            // "reason" takes precedence over "message"; a null reason becomes the
                            // generic endpoint message for non-401 responses.
                            val reason = when {
                                dataMap != null && dataMap.containsKey("reason") -> {
                                    dataMap["reason"] as? String
                                }
                                dataMap != null && dataMap.containsKey("message") -> {
                                    dataMap["message"] as? String
                                }
                                else -> {
                                    null
                                }
                            }

                            val errorKind = if (response.code() == 401) {
                                ArloAPIErrorKind.UnAuthorisedResponse(error)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    error,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // Crashlytics is only given a breadcrumb when an error code was found.
                            error?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${response.raw().request().url()}, " +
                                        "status = ${response.code()}, errorCode = $it, reason = $reason")
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                        } ?: continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                if (response.code() == 401
                                ) ArloAPIErrorKind.UnAuthorisedResponse(
                                ) else ArloAPIErrorKind.EndpointError(
                                    reason = "Unknown endpoint error has occurred"
                                )
                            )
                        )
                    }
                }
            }
        } catch (ex: UnknownHostException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ex: SocketTimeoutException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ex: IOException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (ex: IllegalStateException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (ex: JsonSyntaxException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
        (responseBody?.data as SubscriptionFeaturesDTO?)?.let {
            subscriptionFeaturesEntity =
                UserMapper.convertSubscriptionFeaturesResponseDTOToSubscriptionFeaturesEntity(it)
        }
        // Returns the cached entity, which may come from an earlier call when this response
        // carried no data.
        return subscriptionFeaturesEntity
    }

}
