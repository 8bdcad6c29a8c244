package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus

/**
 * Shared through the lazily created instance; the class holds no state of its own.
 */
class FamilyRepo : FamilyActions {
    companion object {
        val instance: FamilyRepo by lazy {
            FamilyRepo()
        }
    }

	/**
	 * Returns true when the response body reports success, or when the backend reports error code
	 * "1015". Every other failure returns false. It may never return if a 401 posts
	 * UnauthorizedResponseEvent.
	 */
	override suspend fun acceptFamilyInvite(familyId: String, phoneNumber: String): Boolean {
        val authorizedDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val response = try {
            ArloLog.d(authorizedDataSource.getTAG(), "invoke endpoint")

            val authorization = AppArchitecture.authToken

            val res = authorizedDataSource.acceptInvite(
                authorization,
                familyId,
                phoneNumber
            )

            when (res.code()) {
                200, 201 -> {
                    ArloLog.d(res.getTAG(), "successful response ${res.body()}")
                    // A 200/201 with an empty body yields null, which fails the ArloAPIResponseDTO
                    // check below and returns false.
                    val responseDTO: ArloAPIResponseDTO? = res.body()
                    responseDTO
                }
                // A 500 is reported as a ServerError with no error code, so it never matches
                // "1015" and the call returns false.
                500 -> {
                    FirebaseCrashlytics.getInstance()
                        .log("Server error response: url= ${res.raw().request.url}, code= ${res.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    // errorBody().string() can be read only once, so the parsed result is kept for
                    // both the 401 and the generic branches.
                    val errorReadable = res.errorBody()?.string()
                    val errorSerializable: ArloAPIResponseDTO? =
                        Gson().fromJson(errorReadable, ArloAPIResponseDTO::class.java)
                    if (res.code() == 401) { // HTTP 401 - Unauthorized
                        FirebaseCrashlytics.getInstance()
                            .log("Unauthorized response: url= ${res.raw().request.url}, code= ${res.code()}")
                        // Only a 401 from the account reset path of the active user forces a
                        // logout; any other 401 posts UnauthorizedResponseEvent instead of
                        // throwing.
                        var forceLogout = false
                        val userId = UserRepo.instance.activeUser?.userId
                        if (userId != null) {
                            val currentUrl = res.raw().request.url
                            val accountPasswordPath = "hmsweb/user/$userId/account/reset"
                            if (currentUrl.encodedPath.contains(accountPasswordPath)) {
                                forceLogout = true
                            }
                        }
                        // On the non-forced path nothing is thrown, so control falls through to
                        // awaitCancellation and the call suspends until the caller's scope is
                        // cancelled.
                        if (!forceLogout) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            if (errorSerializable !is ArloAPIResponseDTO) {
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                            } else {
                                val dataError =
                                    errorSerializable.data as? LinkedTreeMap<String, Any>
                                // The "error" key is preferred over "code". If the map has neither
                                // key, or data is not a map, "999999" is used. A key that holds a
                                // non-string value gives null.
                                val errorCode: String? = when {
                                    dataError?.containsKey("error") == true -> dataError["error"] as? String
                                    dataError?.containsKey("code") == true -> dataError["code"] as? String
                                    else -> "999999"
                                }
                                val errorDescription: String? = when {
                                    dataError?.containsKey("reason") == true -> dataError["reason"] as? String
                                    dataError?.containsKey("message") == true -> dataError["message"] as? String
                                    else -> null
                                }
                                val error =
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= ${res.raw().request.url}, status = ${res.code()}, errorCode = $errorCode, reason = $errorDescription")
                                }
                                throw LocalizedDomainError.ArloAPIError(error)
                            }
                        }
                    } else {
                        if (errorSerializable !is ArloAPIResponseDTO) {
                            throw LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                            )
                        } else {
                            val dataError =
                                errorSerializable.data as? LinkedTreeMap<String, Any>
                            val errorCode: String? = when {
                                dataError?.containsKey("error") == true -> dataError["error"] as? String
                                dataError?.containsKey("code") == true -> dataError["code"] as? String
                                else -> "999999"
                            }
                            val errorDescription: String? = when {
                                dataError?.containsKey("reason") == true -> dataError["reason"] as? String
                                dataError?.containsKey("message") == true -> dataError["message"] as? String
                                else -> null
                            }
                            val error = ArloAPIErrorKind.EndpointError(
                                errorCode,
                                errorDescription ?: "Unknown endpoint error has occurred"
                            )
                            if (errorCode != null) {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${res.raw().request.url}, status = ${res.code()}, errorCode = $errorCode, reason = $errorDescription")
                            }
                            throw LocalizedDomainError.ArloAPIError(error)
                        }
                    }
                    // after posting the unauthorized event no result is delivered; wait until the caller is cancelled
                    awaitCancellation()
                }
            }
        } catch (error: LocalizedDomainError) {
           // Errors thrown inside the when block become the value of response, so they reach the
           // error-code check below instead of leaving this method.
           error
        } catch (error: SocketTimeoutException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: UnknownHostException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: IllegalStateException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }catch (error: IOException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        }catch (error: JsonSyntaxException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        // Failures come back as the caught LocalizedDomainError rather than being rethrown, so
        // every non-cancellation outcome ends in a Boolean here.
        if (response is LocalizedDomainError) {
            when ((response.kind as? ArloAPIErrorKind)?.errorCode) {
                // invite accepted, but the notification failed
                "1015" -> {
                    ArloLog.w(authorizedDataSource.getTAG(), "acceptFamilyInvite succeeded but the notify function failed $response")
                    return true
                }
                else -> {
                    ArloLog.w(authorizedDataSource.getTAG(), "acceptFamilyInvite failed $response")
                    return false
                }
            }
        }

        // A 2xx body with success false still counts as a failure.
        if (response is ArloAPIResponseDTO) {
            if (response.success) {
                return true
            }
        }

		return false
	}
}
