package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.VerifyPhoneNumberDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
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
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus

class UserRepo : UserActions {

    companion object {
        /**
         * The instance is created lazily on first access, and Kotlin's default lazy is
         * synchronized, so every caller shares one repo and its activeUser.
         */
        val instance: UserRepo by lazy { UserRepo() }
    }

    private var activeUser: UserEntity? = null

    override suspend fun verifyPhoneNumber(authCredentials: Pair<String, String>, phoneNumber: String, pin: String): Boolean {
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val requestBodyDTO = VerifyPhoneNumberDTO(
            authCredentials.first,
            phoneNumber,
            pin
        )
        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            val response = dataSource.verifyPhoneNumber(
                authCredentials.first,
                authCredentials.second,
                requestBodyDTO
            )
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            // Only 200 and 201 count as success. Any other 2xx code falls through to the
            // endpoint-error branch and is treated as a failure.
            when (response.code()) {
                200, 201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    // A 2xx response with a missing body, or a body whose success is not true,
                    // returns false rather than throwing.
                    return response.body()?.success == true
                }

                401 -> {
                    // The error body can be read only once, so it is parsed here before anything
                    // else touches it. A null or empty body gives a null errorObj.
                    val errorObj = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    val baseUrl = response.raw().request.url
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $baseUrl, code= $code")

                    val userId = instance.getActiveUser()?.userId
                    when {
                        userId == null -> EventBus.getDefault().post(UnauthorizedResponseEvent())
                        // Only a 401 from this user's account reset path becomes a thrown error; a
                        // missing user id or any other path posts the unauthorized event instead.
                        response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset") -> {
                            errorObj?.let { responseObj ->
                                val data = responseObj.data as? LinkedTreeMap<*, *>
                                // "error" wins over "code" when both keys are present, and the
                                // fallback code is used only when neither key exists. For example,
                                // data of {"code":"X1","message":"m"} gives errorCode "X1" and
                                // reason "m".
                                val errorCode: String? = when {
                                    data?.containsKey("error") == true -> data["error"] as? String
                                    data?.containsKey("code") == true -> data["code"] as? String
                                    else -> "999999"
                                }
                                val reason: String? = when {
                                    data?.containsKey("reason") == true -> data["reason"] as? String
                                    data?.containsKey("message") == true -> data["message"] as? String
                                    else -> null
                                }
                                // errorCode is null when the "error" or "code" key holds a
                                // non-string value; in that case nothing is logged, and the null
                                // code is still passed on.
                                errorCode?.let {
                                    val baseUrl = response.raw().request.url
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance().log("Error response: url= $baseUrl, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                throw LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode),
                                )
                            }
                            // This is reached only when errorObj is null, so the unauthorized
                            // error carries no error code.
                            throw LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.UnAuthorisedResponse(),
                            )
                        }
                        else -> EventBus.getDefault().post(UnauthorizedResponseEvent())
                    }
                    // The unauthorized event takes over; the call stays suspended until it is cancelled.
                    awaitCancellation()
                }

                // Only status 500 maps to ServerError. Other 5xx codes go through the generic
                // endpoint-error parsing below.
                500 -> {
                    val baseUrl = response.raw().request.url
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $baseUrl, code= $code")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }

                else -> {
                    val errorObj = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // Gson returns null for a null or empty error body, so errorObj is null and
                    // the generic endpoint error below is thrown instead.
                    errorObj?.let { responseObj ->
                        val data = responseObj.data as? LinkedTreeMap<*, *>
                        val errorCode: String? = when {
                            data?.containsKey("error") == true -> data["error"] as? String
                            data?.containsKey("code") == true -> data["code"] as? String
                            else -> "999999"
                        }
                        val reason: String? = when {
                            data?.containsKey("reason") == true -> data["reason"] as? String
                            data?.containsKey("message") == true -> data["message"] as? String
                            else -> null
                        }
                        errorCode?.let {
                            val baseUrl = response.raw().request.url
                            val code = response.code()
                            FirebaseCrashlytics.getInstance()
                                .log("Error response: url= $baseUrl, status = $code, errorCode = $errorCode, reason = $reason")
                        }
                        throw LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(
                                errorCode = errorCode,
                                errorMessage = reason ?: "Unknown endpoint error has occurred",
                            ),
                        )
                    }
                    throw LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(
                            errorMessage = "Unknown endpoint error has occurred",
                        ),
                    )
                }
            }
        } catch (ex: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are both IOExceptions, so these two
            // catches must stay above the IOException catch or they would never be reached.
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ex: UnknownHostException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ex: IllegalStateException) {
            // Parsing and state failures map to ParsingError, while network failures map to
            // ConnectionError, so callers can tell the two apart.
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ex: IOException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ex: JsonSyntaxException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }
}
