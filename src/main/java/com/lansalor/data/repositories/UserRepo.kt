package com.lansalor.data.repositories

import android.content.Context
import android.content.SharedPreferences
import android.os.BatteryManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.location.LocationsDTO
import com.lansalor.data.datasources.models.pin.PinDTO
import com.lansalor.data.datasources.models.smartDevices.PlatformDTO
import com.lansalor.data.datasources.models.smartDevices.PrimaryDeviceSettingsDTO
import com.lansalor.data.datasources.models.smartDevices.SmartDeviceDTO
import com.lansalor.data.datasources.models.smartDevices.UpdatePushTokenDTO
import com.lansalor.data.datasources.models.smartDevices.UpdatePushTokenResponseDTO
import com.lansalor.data.datasources.models.user.CheckInDTO
import com.lansalor.data.datasources.models.user.DeleteAccountDTO
import com.lansalor.data.datasources.models.user.RequestCheckInDTO
import com.lansalor.data.datasources.models.user.SubscriptionFeaturesDTO
import com.lansalor.data.datasources.models.user.UpdateUserDTO
import com.lansalor.data.datasources.models.user.UserDTO
import com.lansalor.data.datasources.models.user.VerifyPhoneNumberDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK_201
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.SERVER_ERROR
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.datasources.remote.arlobackend.invoke
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.SmartDeviceMapper
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.user.AppSettingsEntity
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.domain.usecases.user.smartDevices.SmartDeviceEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.usecases.user.subscription.UpdateSubscriptionEngagementsEntity
import com.lansalor.domain.usecases.user.updateUserEntity
import com.lansalor.domain.wrapper.APIResult
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.logger.utils.getTAG
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Both constructor parameters have defaults, which the companion singleton relies on. The geocoder
 * is used only by checkIn to fill in a missing address, and the reporter only by getFCMToken when
 * the token task fails. A second instance can be built, but the 401 handling in the endpoint
 * methods reads the active user from the companion instance, not from the receiver.
 */
class UserRepo(
    val geocoder: GeocodeProvider = GeocodeProviderImpl(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : UserActions {

    /**
     * The JvmName overrides rename the generated accessors because the explicit getActiveUser()
     * and setActiveUser(UserEntity?) functions below would otherwise have the same JVM signatures
     * as this property's getter and setter. getUserInfo fills or merges this value for the
     * authenticated user, clearCacheOnLogout resets it, and the unauthorized-response checks read
     * its userId to build the account reset path.
     */
    @get:JvmName("activeUserValue")
    @set:JvmName("assignActiveUser")
    var activeUser: UserEntity? = null

    /**
     * Holds the last plan mapped by getSubscriptionPlan. It keeps its old value when a later fetch
     * returns no data, and clearCacheOnLogout resets it to null.
     */
    var subscriptionPlanEntity: SubscriptionPlanEntity? = null

    /**
     * Holds the last features mapped by getSubscriptionFeatures. Like the plan, it survives a
     * fetch without data, but clearCacheOnLogout does not reset it.
     */
    var subscriptionFeaturesEntity: SubscriptionFeaturesEntity? = null

    /**
     * Opened once in the constructor from AppArchitecture.applicationContext, so the application
     * context must be set before the singleton is first touched. The setup flag, the token flag
     * and the app settings all share this private file.
     */
    private val sharedPref: SharedPreferences =
        AppArchitecture.applicationContext
            .getSharedPreferences(
                PREF_FILE_KEY,
                Context.MODE_PRIVATE
            )

    override var hasCompletedSetup: Boolean
        get() {
            // A missing key reads as false, so a fresh install reports setup as not completed.
            return sharedPref.getBoolean(USER_COMPLETED_SETUP, false)
        }
        set(hasCompletedSetup) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. An immediate read of hasCompletedSetup therefore already sees the new
            // value, even before the disk write has finished.
            sharedPref.edit().putBoolean(USER_COMPLETED_SETUP, hasCompletedSetup).apply()
        }

    override var tokenNeedsUpdate: Boolean
        get() {
            // deleteFCMToken writes true under the same key string, and updateDevicePushToken
            // writes false after a successful update, so this getter reflects the outcome of those
            // two calls.
            return sharedPref.getBoolean(FIREBASE_TOKEN_NEEDS_UPDATE, false)
        }
        set(needsUpdate) {
            // Same asynchronous apply() as the setup flag; no write result is checked.
            sharedPref.edit().putBoolean(FIREBASE_TOKEN_NEEDS_UPDATE, needsUpdate).apply()
        }

    /**
     * Sends the optional date of birth, address and phone number to the user endpoint and returns
     * true only when a 200 or 201 response carries a body. authCredentials.first and .second are
     * passed to the endpoint as its first two arguments. Error statuses, network failures and
     * unreadable error bodies are thrown as LocalizedDomainError, and a 401 outside the account
     * reset path never returns.
     */
    override suspend fun updateUserInformation(
        authCredentials: Pair<String, String>,
        dateOfBirth: String?,
        address: String?,
        phoneNumber: String?
    ): Boolean {
        ArloLog.d(TAG, "updateUserInformation ${authCredentials.first}")

        val authorizedArloAPIDataSource: ArloSafeAPIDataSource =
            AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()

        // The DTO is built positionally as phone number, address, date of birth, so this order
        // must follow UpdateUserDTO's constructor. Null fields are handed to the DTO as they are.
        val requestParams =
            UpdateUserDTO(
                phoneNumber,
                address,
                dateOfBirth
            )

        // This cast is used only to reach the data source's log TAG. It sits outside the try, so a
        // data source of any other type fails with ClassCastException before the request is made.
        val restDataSource = authorizedArloAPIDataSource as RestDataSource

        try {
            ArloLog.d(restDataSource.TAG, "invoke endpoint")

            // The suspend endpoint call returns the Retrofit Response for any HTTP status. Only
            // transport and conversion failures throw here, and those land in the catch blocks
            // below.
            val response =
                authorizedArloAPIDataSource.updateUserInformation(
                    authCredentials.first,
                    authCredentials.second,
                    requestParams
                )

            // The status mapping runs inside suspendCancellableCoroutine, so each branch does one
            // of three things: it resumes with the body, resumes with a domain error that is
            // rethrown at this point, or resumes nothing. Resuming nothing keeps the caller
            // suspended until its coroutine is cancelled. An exception thrown inside the block,
            // such as a Gson parse error, propagates straight out to the catches.
            val responseBody = suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->

                ArloLog.d(response.TAG, "response get ${response.raw()}")

                // Status codes are compared with the shared response constants in this order:
                // success, then server error, then everything else, including 401.
                when (response.code()) {
                    // A successful status with an empty body resumes with null, which makes the
                    // method return false rather than fail.
                    OK_201, OK -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }

                    // Handle Server errors
                    SERVER_ERROR -> {
                        // For server errors only the URL and status go to the Crashlytics log; the
                        // error body is not read on this path.
                        val url = response.raw().request.url
                        val code = response.code()
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= $url, code= $code")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }

                    // Handle other responses
                    else -> {

                        // errorBody() can be read only once, so it is parsed here a single time
                        // and shared by the 401 branch and the generic branch. Gson returns null
                        // for a missing or empty body, and malformed JSON throws
                        // JsonSyntaxException, which ends up as a ParsingError. Because parsing
                        // goes through the raw class, a JSON object in data arrives as a
                        // LinkedTreeMap.
                        val responseErrorData =
                            Gson().fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )

                        // 401 responses are split in two: only a failure on the active user's
                        // account reset path is reported to the caller as an error, and every
                        // other 401 is broadcast on the event bus.
                        if (response.code() == UNAUTHORIZED) {

                            val url = response.raw().request.url
                            val code = response.code()
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= $url, code= $code")

                            // The active user comes from the companion singleton rather than this
                            // instance, so a repository built outside getInstance() still checks
                            // against the app-wide session.
                            val currentUser = getInstance().getActiveUser()
                            val currentUserId = currentUser?.userId

                            // No result is delivered after posting the event, so the call stays suspended.
                            if (currentUser == null || currentUserId == null)
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            else {

                                // encodedPath is matched with contains, so the path only has to
                                // include the reset segment for the current user id. For a user id
                                // u1, the request path must contain hmsweb/user/u1/account/reset
                                // for this branch to be taken.
                                if (response.raw().request.url.encodedPath
                                        .contains("hmsweb/user/$currentUserId/account/reset")
                                ) {
                                    // With a parsed error body, the code and reason are extracted
                                    // for the log and for the error. Without one, the caller gets
                                    // a bare UnAuthorisedResponse.
                                    if (responseErrorData != null) {

                                        val errorData = responseErrorData.data

                                        // reason takes priority over message. The result is null
                                        // when data is not a JSON object or has neither key; for
                                        // data {"message":"expired"} the reason becomes expired.
                                        val responseErrorReason: String? =
                                            when (errorData) {
                                                is LinkedTreeMap<*, *> -> {
                                                    when {
                                                        errorData.containsKey("reason") ->
                                                            errorData["reason"] as? String

                                                        errorData.containsKey("message") ->
                                                            errorData["message"] as? String

                                                        else -> null
                                                    }
                                                }

                                                else -> null
                                            }

                                        // The code is read from error first and from code second,
                                        // with the fixed 999999 when data has neither key or is
                                        // not an object. Gson turns JSON numbers into Double, so a
                                        // body like {"code":42} yields null here because the safe
                                        // cast to String fails.
                                        val responseErrorCode: String? =
                                            when (errorData) {
                                                is LinkedTreeMap<*, *> -> {
                                                    when {
                                                        errorData.containsKey("error") ->
                                                            errorData["error"] as? String

                                                        errorData.containsKey("code") ->
                                                            errorData["code"] as? String

                                                        else -> "999999"
                                                    }
                                                }

                                                else -> "999999"
                                            }

                                        // The detailed Crashlytics line is written only when a
                                        // code string was found. A numeric or other non-string
                                        // code skips the line, but the error is still raised.
                                        if (responseErrorCode != null) {
                                            val errorUrl = response.raw().request.url
                                            val status = response.code()
                                            FirebaseCrashlytics.getInstance()
                                                .log("Error response: url= $errorUrl, status = $status, errorCode = $responseErrorCode, reason = $responseErrorReason")
                                        }

                                        // This branch is only entered for a 401, so the error kind
                                        // built here is UnAuthorisedResponse carrying the
                                        // extracted code.
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                when (response.code()) {
                                                    UNAUTHORIZED -> {
                                                        ArloAPIErrorKind.UnAuthorisedResponse(
                                                            responseErrorCode
                                                        )
                                                    }

                                                    else -> {
                                                        ArloAPIErrorKind.EndpointError(
                                                            responseErrorCode,
                                                            responseErrorReason ?: "Unknown endpoint error has occurred"
                                                        )
                                                    }
                                                }
                                            )
                                        )
                                    } else
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                ArloAPIErrorKind.UnAuthorisedResponse()
                                            )
                                        )

                                } else
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }

                        } else {
                            // Non-401 failures with a parsed body go through the same key lookups
                            // as the reset case above.
                            if (responseErrorData != null) {

                                val errorData = responseErrorData.data

                                // Same precedence as the reset branch: reason, then message,
                                // otherwise null.
                                val responseErrorReason: String? =
                                    when (errorData) {
                                        is LinkedTreeMap<*, *> -> {
                                            when {
                                                errorData.containsKey("reason") ->
                                                    errorData["reason"] as? String

                                                errorData.containsKey("message") ->
                                                    errorData["message"] as? String

                                                else -> null
                                            }
                                        }

                                        else -> null
                                    }

                                // Same code precedence as the reset branch: error, then code,
                                // otherwise the fixed fallback; a non-string value gives null.
                                val responseErrorCode: String? =
                                    when (errorData) {
                                        is LinkedTreeMap<*, *> -> {
                                            when {
                                                errorData.containsKey("error") ->
                                                    errorData["error"] as? String

                                                errorData.containsKey("code") ->
                                                    errorData["code"] as? String

                                                else -> "999999"
                                            }
                                        }

                                        else -> "999999"
                                    }

                                // Logged only when a string code exists, as in the 401 branch.
                                if (responseErrorCode != null) {
                                    val errorUrl = response.raw().request.url
                                    val status = response.code()
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $errorUrl, status = $status, errorCode = $responseErrorCode, reason = $responseErrorReason")
                                }

                                // The status here is never 401, so the thrown kind is
                                // EndpointError with the extracted code and either the reason or,
                                // when it is absent, the fixed unknown-error text. For data
                                // {"error":"E1","reason":"bad phone"} the caller receives
                                // EndpointError(E1, bad phone).
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        when (response.code()) {
                                            UNAUTHORIZED -> {
                                                ArloAPIErrorKind.UnAuthorisedResponse(
                                                    responseErrorCode
                                                )
                                            }

                                            else -> {
                                                ArloAPIErrorKind.EndpointError(
                                                    responseErrorCode,
                                                    responseErrorReason ?: "Unknown endpoint error has occurred"
                                                )
                                            }
                                        }
                                    )
                                )
                            } else
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(
                                            errorMessage = "Unknown endpoint error has occurred"
                                        )
                                    )
                                )
                        }

                    }
                }
            }

            // Unlike most methods in this class, this return does not inspect the body's success
            // flag: any non-null 200 or 201 body counts as success.
            return responseBody != null

        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are both IOException subclasses, so
            // they must be caught before the general IOException clause. All three become
            // ConnectionError after the message, when there is one, is added to the Crashlytics
            // log.
            e.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalStateException: IllegalStateException) {
            // Kotlin's CancellationException is a subclass of IllegalStateException. Without this
            // rethrow, a cancelled call, including one left suspended after a 401 broadcast, would
            // be reported as a ParsingError instead of cancelling the caller.
            if (illegalStateException is CancellationException) throw illegalStateException
            illegalStateException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        } catch (ioException: IOException) {
            // Any other I/O failure, such as an error while reading the error body stream, is
            // reported as ConnectionError.
            ioException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (jsonSyntaxException: JsonSyntaxException) {
            // Gson's JsonSyntaxException is not an IllegalStateException, so malformed error JSON
            // reaches this clause and becomes ParsingError.
            jsonSyntaxException.localizedMessage?.apply { FirebaseCrashlytics.getInstance().log(this) }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        }
    }

    /**
     * Sends the phone number and PIN for verification and returns the body's success flag on 200
     * or 201. Here errors are thrown directly from the status branches, and an unrelated 401 parks
     * the call with awaitCancellation. The caller sees the same result as with the
     * continuation-based methods.
     */
    override suspend fun verifyPhoneNumber(authCredentials: Pair<String, String>, phoneNumber: String, pin: String): Boolean {
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // The first credential is passed both to the endpoint call and as the first field of the
        // request body.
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
            // The raw OkHttp response is logged before the status is examined, so every outcome
            // leaves a debug trace.
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    // A missing body and a false success flag both return false; only an explicit
                    // true succeeds.
                    return response.body()?.success == true
                }

                UNAUTHORIZED -> {
                    // The error body is parsed before the branch on the user id so that the reset
                    // case can inspect it. Malformed JSON therefore throws here even when the 401
                    // would only have been broadcast.
                    val errorObj = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    val baseUrl = response.raw().request.url
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $baseUrl, code= $code")

                    // Read from the companion singleton. Without an active user id the reset path
                    // cannot be recognised, so the 401 is broadcast.
                    val userId = instance.getActiveUser()?.userId
                    // The branches are tested in order: no user id, then the reset path, then any
                    // other path.
                    when {
                        userId == null -> EventBus.getDefault().post(UnauthorizedResponseEvent())
                        response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset") -> {
                            // When the error body parsed, the let block always throws, so the
                            // throw after it is reached only for a null body.
                            errorObj?.let { responseObj ->
                                val data = responseObj.data as? LinkedTreeMap<*, *>
                                // Null or non-object data makes both containsKey checks false, so
                                // the code falls back to 999999 and the reason to null.
                                val errorCode: String? = when {
                                    data?.containsKey("error") == true -> data["error"] as? String
                                    data?.containsKey("code") == true -> data["code"] as? String
                                    else -> "999999"
                                }
                                // reason before message, as elsewhere; the value is only logged,
                                // not thrown.
                                val reason: String? = when {
                                    data?.containsKey("reason") == true -> data["reason"] as? String
                                    data?.containsKey("message") == true -> data["message"] as? String
                                    else -> null
                                }
                                // errorCode is null only when the chosen key held a non-string
                                // value, and in that case the Crashlytics error line is skipped.
                                errorCode?.let {
                                    val baseUrl = response.raw().request.url
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance().log("Error response: url= $baseUrl, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                // The extracted code travels inside UnAuthorisedResponse; the
                                // reason reaches only the log.
                                throw LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode),
                                )
                            }
                            // Reached only when no error body could be parsed.
                            throw LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.UnAuthorisedResponse(),
                            )
                        }
                        else -> EventBus.getDefault().post(UnauthorizedResponseEvent())
                    }
                    // The unauthorized event takes over; the call stays suspended until it is cancelled.
                    awaitCancellation()
                }

                // A 500 is reported without reading the error body.
                SERVER_ERROR -> {
                    val baseUrl = response.raw().request.url
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $baseUrl, code= $code")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }

                else -> {
                    // Every other status is parsed the same way as the reset case, but the result
                    // is an EndpointError carrying both code and reason.
                    val errorObj = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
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
                        // For data {"code":"PIN_BAD"} this throws EndpointError with code PIN_BAD
                        // and the fixed unknown-error message, because neither reason nor message
                        // is present.
                        throw LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(
                                errorCode = errorCode,
                                errorMessage = reason ?: "Unknown endpoint error has occurred",
                            ),
                        )
                    }
                    // Without a parsed body, only the generic message remains, with no code.
                    throw LocalizedDomainError.ArloAPIError(
                        ArloAPIErrorKind.EndpointError(
                            errorMessage = "Unknown endpoint error has occurred",
                        ),
                    )
                }
            }
        } catch (ex: SocketTimeoutException) {
            // Timeout and unknown host come before IOException because they are its subclasses;
            // all three map to ConnectionError.
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ex: UnknownHostException) {
            ex.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ex: IllegalStateException) {
            // Needed here as well, because awaitCancellation ends by throwing a
            // CancellationException, which would otherwise be mapped to ParsingError.
            if (ex is CancellationException) throw ex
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

    /**
     * Fetches a user's profile by id and returns it as an entity, or null when the response or its
     * mapping yields nothing. Error statuses are handled inline and thrown. On success, the
     * authenticated user's own profile is merged into activeUser and that shared object is
     * returned, while any other user's profile is returned without being cached.
     */
    override suspend fun getUserInfo(userId: String): UserEntity? {
        ArloLog.d(TAG, "getUserInfo")
        val api = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // Stays null unless the call returns 200 or 201, because every other branch throws or
        // never returns.
        var responseContent: ArloAPIResponseDTO<*>? = null
        try {
            ArloLog.d(api.TAG, "invoke endpoint")
            // The requested user id is passed through together with the current auth token.
            val response = api.getUserInfo(userId, AppArchitecture.getAuthToken())
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    responseContent = response.body()
                }
                // also runs on the newly built error before throw, so the Crashlytics line is
                // written first and the ServerError is thrown after it.
                SERVER_ERROR -> throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()).also { FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}") }
                else -> {
                    // Code and reason are computed once for every non-success status, before the
                    // 401 test, so both branches below share them.
                    val status = response.code()
                    val errorBodyDTO =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    val errorBody = errorBodyDTO?.data as? LinkedTreeMap<*, *>
                    // Precedence is error, then code, then the fixed fallback; with no parsed body
                    // the fallback applies.
                    val errorCode = when {
                        errorBody?.containsKey("error") == true -> {
                            errorBody["error"] as? String
                        }
                        errorBody?.containsKey("code") == true -> {
                            errorBody["code"] as? String
                        }
                        else -> "999999"
                    }
                    // reason is preferred over message and is null when neither key exists.
                    val additionalReason = when {
                        errorBody?.containsKey("reason") == true -> {
                            errorBody["reason"] as? String
                        }

                        errorBody?.containsKey("message") == true -> {
                            errorBody["message"] as? String
                        }
                        else -> null
                    }

                    if (status == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                        // post returns Unit, which is not null, so the elvis operator runs only
                        // when there is no active user id, not after the inner post.
                        instance.activeUser?.userId?.let {
                            // Only the active user's reset path throws; any other path is
                            // broadcast, and the call then suspends below.
                            if (response.raw().request.url.encodedPath.contains("hmsweb/user/$it/account/reset")) {
                                // On the reset path, a parsed body puts its extracted code into
                                // UnAuthorisedResponse, and a missing body yields one without a
                                // code.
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
                        // Non-401 errors with a parsed body become EndpointError; the Crashlytics
                        // line needs a string code.
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = $status, errorCode = $errorCode, reason = $additionalReason")
                        }
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorCode, additionalReason?: "Unknown endpoint error has occurred"))
                    } else {
                        // A missing or empty error body leaves no code at all, so the error
                        // carries null and the generic message.
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                    }
                }
            }
        } catch (ste: SocketTimeoutException) {
            // Timeout and unknown host are listed before IOException because they are its
            // subclasses; all map to ConnectionError.
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ste: UnknownHostException) {
            ste.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it)}
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ste: IllegalStateException) {
            // Also lets the cancellation from awaitCancellation above propagate instead of turning
            // it into ParsingError.
            if (ste is CancellationException) throw ste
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
                // Reached only after a 200 or 201 whose data cast to a non-null UserDTO. Null data
                // skips mapping and the method returns null.
                ArloLog.d(api.TAG, "getUserInfo: data is not null $responseDto ")
                //convert DTO to Entity object
                val data: UserEntity = UserMapper.convertUserDTOToUserEntity(responseDto)
                    ?: run {
                        // A null from the mapper ends the call with null without touching
                        // activeUser.
                        ArloLog.d(
                            api.TAG,
                            "getUserInfo: convertUserDTOToUserEntity returned null. Cannot parse user info. "
                        )
                        return null
                    }
                // Only the profile whose id equals the authenticated user id updates shared state;
                // fetching a family member's id leaves activeUser untouched.
                if (AppArchitecture.getUserId() == data.userId) {
                    ArloLog.d(api.TAG, "user info of the authenticated user")

                    // An existing activeUser is updated in place with updateUserEntity, so any
                    // code holding that same object sees the new values. The first successful
                    // fetch instead stores the mapped entity itself.
                    if (activeUser != null) {
                        activeUser?.updateUserEntity(data)
                    } else {
                        activeUser =
                            data
                    }

                    // The main family is looked up in the merged families list by the profile's
                    // singleFamilyId. When no family matches, the previous mainFamily value is
                    // left as it was.
                    val mainFamily =
                        activeUser?.families?.find { it.familyId == data.singleFamilyId }
                    if (mainFamily != null) {
                        activeUser?.mainFamily = mainFamily
                    }
                    ArloLog.d(api.TAG, "Main family is ${activeUser?.mainFamily}")
                    // Returns the shared activeUser object, not the freshly mapped data.
                    return activeUser
                } else {
                    ArloLog.d(api.TAG, "getUserInfo: user info of another user ")
                }
                // Profiles of other users are returned directly and never cached.
                return data
            } else {
                ArloLog.d(api.TAG, "getUserInfo: data is null")
            }
            // Null data after a success status is not treated as an error; the method simply
            // returns null.
            return null
    }

    /**
     * Deletes the Firebase Cloud Messaging registration token and, only after that succeeds, sets
     * the token-needs-update flag to true.
     */
    override suspend fun deleteFCMToken(): Boolean {
        ArloLog.d(this.getTAG(), "Delete FCM registration token")
        // Any failure while deleting the token or storing the flag yields false
        return try {
            val firebaseInstance = FirebaseMessaging.getInstance()
            // await() suspends until the Firebase task finishes and throws the task's exception on
            // failure, which the catch below turns into false.
            firebaseInstance.deleteToken().await()
            // This literal is the same string as FIREBASE_TOKEN_NEEDS_UPDATE, so tokenNeedsUpdate
            // reads true afterwards. The flag is written only after the deletion succeeded.
            sharedPref.edit()
                .putBoolean("firebase_token_needs_update", true)
                .apply()
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Wraps the Firebase token task in suspendCancellableCoroutine and resumes exactly once from
     * its completion listener: with the token on success, or with an empty string on failure.
     * Callers never see an exception from the task itself, so they must treat an empty result as
     * no token.
     */
    override suspend fun getFCMToken(): String {
        return suspendCancellableCoroutine { cont ->
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(fun(task: Task<String>) {
                    // An anonymous function rather than a lambda, so this bare return leaves only
                    // the listener and not the enclosing coroutine, which gets an empty token.
                    if (!task.isSuccessful) {
                        ArloLog.d("UserRepo", "Fetching FCM registration token failed ${task.exception}")
                        // The failure is also sent through the injected reporter, which is the
                        // only use of exceptionReporter in this class.
                        exceptionReporter.logMessage("getFCMToken failed: ${task.exception}")
                        cont.resume("")
                        return
                    }

                    // task.result is read only after isSuccessful was checked above, so it holds
                    // the token string.
                    task.result.also {
                        // The log line does not include the token value.
                        ArloLog.d("UserRepo", "UserRepo Fetching FCM registration token -")
                        cont.resume(it)
                    }
                })
        }
    }

    /**
     * Loads the smart devices registered for the authenticated user and maps them to entities,
     * returning null when the response has no data. The userId parameter appears only in the log;
     * the request uses AppArchitecture's stored user id and auth token.
     */
    override suspend fun getSmartDevices(
        userId: String
    ): List<SmartDeviceEntity>? {
        ArloLog.d(TAG, "getSmartDevice $userId")
        val source = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // The whole try is an expression: its value is the success body, while every error branch
        // throws or leaves the call suspended.
        val dto = try {
            ArloLog.d(source.TAG, "invoke endpoint")
            val response = source.getSmartDevices(
                AppArchitecture.userId,
                AppArchitecture.authToken
            )
            // The typed continuation keeps the list element type of the success body, so the
            // mapper below receives List<SmartDeviceDTO>.
            suspendCancellableCoroutine<ArloAPIResponseDTO<List<SmartDeviceDTO>>?> {
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    // This method compares against the java.net HttpURLConnection constants for
                    // 200, 201, 500 and 401 instead of the shared response constants used
                    // elsewhere.
                    HttpURLConnection.HTTP_OK,
                    HttpURLConnection.HTTP_CREATED -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        it.resume(response.body())
                    }
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        // Only the URL and status are logged for a 500; the body is not parsed.
                        val errorMessage =
                            "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(errorMessage)
                        it.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // Parsed once for both the 401 branch and the generic branch; null for a
                        // missing or empty body.
                        val errorResponse = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        // The 401 handling returns from the block in every case, so the generic
                        // parsing below runs only for other statuses.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val unauthorizedMessage =
                                "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(unauthorizedMessage)
                            // An unauthorized account reset call is reported as an error; any other one posts an event
                            val userId = instance.getActiveUser()?.userId
                            // Both conditions are needed: without an active user id the reset path
                            // cannot be formed, and the response is broadcast instead.
                            if (userId != null && response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                // A parsed body supplies the code and reason; otherwise a bare
                                // UnAuthorisedResponse is resumed.
                                if (errorResponse != null) {
                                    // Get the map containing error information
                                    val errorMap: Map<String, Any>? =
                                        errorResponse.data as? LinkedTreeMap<String, Any>

                                    // The second branch is a negated test: a null map, or one
                                    // without code, gives the fallback 999999, and only a map that
                                    // has code but not error reaches the else. With
                                    // {"error":"E7","code":"C1"} the result is E7, with
                                    // {"code":"C1"} it is C1, and with {} it is the fallback.
                                    val error: String? = when {
                                        errorMap?.containsKey("error") == true -> errorMap["error"] as? String
                                        errorMap?.containsKey("code") != true -> "999999"
                                        else -> errorMap["code"] as? String
                                    }

                                    // reason wins over message. If both are absent the result is
                                    // null, which later becomes the generic message in an
                                    // EndpointError.
                                    val reason: String? = when {
                                        errorMap?.containsKey("reason") == true -> errorMap["reason"] as? String
                                        errorMap?.containsKey("message") == true -> errorMap["message"] as? String
                                        else -> null
                                    }

                                    // The kind is chosen by comparing the status with the shared
                                    // UNAUTHORIZED constant.
                                    val errorKind = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(error)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            error,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )
                                    }

                                    // Logged only when a string code was found.
                                    error?.let { errorNotNull ->
                                        val errorMessage =
                                            "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorNotNull, reason = $reason"
                                        FirebaseCrashlytics.getInstance().log(errorMessage)
                                    }
                                    // The resumed error is rethrown at the suspension point and
                                    // passes through the catches below.
                                    it.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            errorKind
                                        )
                                    )
                                } else {
                                    // A missing error body still ends the reset-path 401 with an
                                    // error, just without a code.
                                    it.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                                // Leaves the block after resuming, so the broadcast below is not
                                // also posted.
                                return@suspendCancellableCoroutine
                            }

                            // Every other 401 is broadcast. The return that follows leaves the
                            // continuation unresumed, so getSmartDevices stays suspended until its
                            // coroutine is cancelled.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            return@suspendCancellableCoroutine
                        }

                        // For non-401 statuses the same code and reason extraction is repeated.
                        if (errorResponse != null) {
                            // Get the map containing error information
                            val errorMap: Map<String, Any>? =
                                errorResponse.data as? LinkedTreeMap<String, Any>

                            // Same negated precedence as above: error, then code when present,
                            // otherwise the fallback.
                            val error: String? = when {
                                errorMap?.containsKey("error") == true -> errorMap["error"] as? String
                                errorMap?.containsKey("code") != true -> "999999"
                                else -> errorMap["code"] as? String
                            }

                            // reason, then message, otherwise null.
                            val reason: String? = when {
                                errorMap?.containsKey("reason") == true -> errorMap["reason"] as? String
                                errorMap?.containsKey("message") == true -> errorMap["message"] as? String
                                else -> null
                            }

                            val errorKind = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(error)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    error,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // The detailed log line needs a string code.
                            error?.let {
                                val errorMessage =
                                    "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $it, reason = $reason"
                                FirebaseCrashlytics.getInstance().log(errorMessage)
                            }
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    errorKind
                                )
                            )
                        } else {
                            // No parsed body means no code, so EndpointError carries null and the
                            // generic message.
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.EndpointError(
                                        null,
                                        "Unknown endpoint error has occurred"
                                    )
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            // The safe call skips the bound reference, and with it getInstance(), when the message
            // is null.
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the one that ends a call suspended by a 401
            // broadcast, instead of mapping it to ParsingError.
            if (e is CancellationException) throw e
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let(FirebaseCrashlytics.getInstance()::log)
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        // The raw data list is logged before mapping.
        ArloLog.d(source.TAG, "getSmartDevices ${dto?.data}")
        // A null body or null data returns null; otherwise the mapper's list is returned as is.
        dto?.data?.let {
            return SmartDeviceMapper.convertSmartDeviceListDTOToSmartDeviceEntityList(it)
        }

        return null
    }

    /**
     * Registers this device for the authenticated user with the given push token and platform
     * details, and returns the body's success flag. androidId is used both as the device id
     * argument and as the DTO's uuid. Errors follow the class-wide pattern: they are thrown
     * directly, and unrelated 401s park the call with awaitCancellation.
     */
    override suspend fun registerSmartDevice(
        deviceName: String,
        pushToken: String,
        androidId: String,
        osVersion: String,
        deviceModel: String,
        appVersion: String
    ): Boolean {
        ArloLog.d(TAG, "registerSmartDevice $deviceName")

        val authorizedArloAPIProvider = AuthorizedArloAPIProvider.instance
        val authorizedArloAPIDataSource = authorizedArloAPIProvider.authorizedArloAPIDataSource
        // Platform fields are positional: the fixed platform name, then OS version, device model
        // and app version.
        val platDto = PlatformDTO("android", osVersion, deviceModel, appVersion)
        // geoEnabled and isPrimaryDevice are fixed to true and false for every registration sent
        // from here.
        val smartDeviceDTO = SmartDeviceDTO(
            name = deviceName,
            pushToken = pushToken,
            geoEnabled = true,
            uuid = androidId,
            isPrimaryDevice = false,
            platform = platDto
        )
        // with makes the data source the innermost receiver, so the unqualified TAG in the log
        // call below is read from it. The cast sits outside the try, so a data source of another
        // type fails with ClassCastException before any request.
        with(authorizedArloAPIDataSource as RestDataSource) {
            try {
                ArloLog.d(TAG, "invoke endpoint")
                // Named arguments bind the stored user id and auth token together with the same
                // androidId used in the DTO.
                val response = authorizedArloAPIDataSource.registerSmartDevice(
                    userId = AppArchitecture.userId,
                    deviceId = androidId,
                    authToken = AppArchitecture.authToken,
                    smartDeviceDTO = smartDeviceDTO
                )
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                // Every branch returns, throws or never completes, so no value of the when is
                // produced by the error branches.
                return when (response.code()) {

                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        val responseBody = response.body()
                        val successful = responseBody?.success
                        // A missing body or a missing flag counts as failure.
                        return successful ?: false
                    }

                    // Server errors log only the URL and status.
                    SERVER_ERROR -> {
                        val url = response.raw().request.url
                        val code = response.code()
                        val key = "Server error response: url= $url, code= $code"
                        FirebaseCrashlytics.getInstance().log(key)
                        throw LocalizedDomainError.ArloAPIError(
                            kind = ArloAPIErrorKind.ServerError()
                        )
                    }

                    else -> {
                        // Parsed before the 401 test. Malformed JSON therefore fails with
                        // ParsingError even for a 401 that would otherwise have been broadcast.
                        val errorBody = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        if (response.code() == UNAUTHORIZED) {
                            val url = response.raw().request.url
                            val code = response.code()
                            val key = "Unauthorized response: url= $url, code= $code"
                            FirebaseCrashlytics.getInstance().log(key)
                            // This local shadows the activeUser property and is read from the
                            // companion singleton.
                            val activeUser: UserEntity? = instance.activeUser
                            val userId = activeUser?.userId
                            if (activeUser != null && userId != null &&
                                response.raw().request
                                    .url.encodedPath.contains("hmsweb/user/$userId/account/reset")
                            ) {
                                // With a parsed body the let block always throws, so the run block
                                // below executes only when the body is null.
                                errorBody?.let {

                                    val data = it.data

                                    // These defaults survive when data is not a JSON object: the
                                    // code stays at the fallback and the reason stays null.
                                    var errorCode: String? = "999999"
                                    var errorReason: String? = null

                                    if (data is LinkedTreeMap<*, *>) {
                                        // error wins over code. A key holding a non-string value,
                                        // such as a JSON number that Gson reads as Double, makes
                                        // the code null.
                                        errorCode = if (data.containsKey("error")) {
                                            data["error"] as? String
                                        } else if (data.containsKey("code")) {
                                            data["code"] as? String
                                        } else {
                                            "999999"
                                        }

                                        // reason wins over message; neither present gives null.
                                        errorReason = if (data.containsKey("reason")) {
                                            data["reason"] as? String
                                        } else if (data.containsKey("message")) {
                                            data["message"] as? String
                                        } else {
                                            null
                                        }
                                    }

                                    // Despite its name, reason holds the error kind; in this 401
                                    // branch it is UnAuthorisedResponse with the extracted code.
                                    val reason = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorReason ?: "Unknown endpoint error has occurred"
                                        )
                                    }

                                    // The Crashlytics line needs a string code.
                                    if (errorCode != null) {
                                        val url = response.raw().request.url
                                        val code = response.code()
                                        val key =
                                            "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorReason"
                                        FirebaseCrashlytics.getInstance().log(key)
                                    }

                                    throw LocalizedDomainError.ArloAPIError(
                                        kind = reason
                                    )
                                } ?: run {
                                    // The reset path with an empty error body still throws, but
                                    // without a code.
                                    throw LocalizedDomainError.ArloAPIError(
                                        kind = ArloAPIErrorKind.UnAuthorisedResponse()
                                    )
                                }

                            } else {
                                // Any 401 outside the active user's reset path is broadcast,
                                // including the case with no active user.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            // The unauthorized event takes over; this call never completes unless cancelled
                            awaitCancellation()
                        } else {
                            // For non-401 errors the same extraction runs, followed by
                            // EndpointError with the reason or the generic message.
                            errorBody?.let {

                                val data = it.data

                                var errorCode: String? = "999999"
                                var errorReason: String? = null

                                if (data is LinkedTreeMap<*, *>) {
                                    errorCode = if (data.containsKey("error")) {
                                        data["error"] as? String
                                    } else if (data.containsKey("code")) {
                                        data["code"] as? String
                                    } else {
                                        "999999"
                                    }

                                    errorReason = if (data.containsKey("reason")) {
                                        data["reason"] as? String
                                    } else if (data.containsKey("message")) {
                                        data["message"] as? String
                                    } else {
                                        null
                                    }
                                }

                                // For data {"error":"DUP","message":"exists"} with a non-401
                                // status, this yields EndpointError(DUP, exists).
                                val reason = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        errorReason ?: "Unknown endpoint error has occurred"
                                    )
                                }

                                if (errorCode != null) {
                                    val url = response.raw().request.url
                                    val code = response.code()
                                    val key =
                                        "Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorReason"
                                    FirebaseCrashlytics.getInstance().log(key)
                                }

                                throw LocalizedDomainError.ArloAPIError(
                                    kind = reason
                                )
                            } ?: run {
                                // Without a parsed body, a generic EndpointError without a code is
                                // thrown.
                                throw LocalizedDomainError.ArloAPIError(
                                    kind = ArloAPIErrorKind.EndpointError(
                                        errorMessage = "Unknown endpoint error has occurred"
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (socketTimeOutException: SocketTimeoutException) {
                // Timeout and unknown host come first because they are IOException subclasses; all
                // three map to ConnectionError.
                socketTimeOutException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    kind = ArloAPIErrorKind.ConnectionError()
                )
            } catch (unknownHostException: UnknownHostException) {
                unknownHostException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    kind = ArloAPIErrorKind.ConnectionError()
                )
            } catch (illegalStateException: IllegalStateException) {
                // Keeps the cancellation that ends awaitCancellation above from being reported as
                // ParsingError.
                if (illegalStateException is CancellationException) throw illegalStateException
                illegalStateException.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    kind = ArloAPIErrorKind.ParsingError()
                )
            } catch (ioEx: IOException) {
                ioEx.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    kind = ArloAPIErrorKind.ConnectionError()
                )
            } catch (jsonEx: JsonSyntaxException) {
                jsonEx.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(
                    kind = ArloAPIErrorKind.ParsingError()
                )
            }
        }
    }

    /**
     * Returns this instance's property, whereas the 401 checks throughout the class call it on the
     * companion singleton.
     */
    override fun getActiveUser(): UserEntity? {
        return activeUser
    }

    /* -------------------------------------------------------------------------------------------------
    * Push Token
    * ------------------------------------------------------------------------------------------------*/

    override suspend fun updateDevicePushToken(token: String): Boolean {
        // Sends this device's push token to the backend and clears the token-needs-update flag
        // when the body reports success. A blank token argument is replaced by a fresh one from
        // getFCMToken before the request is built.
        val authorizedArloAPI = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        // ifBlank also catches whitespace-only tokens. Because getFCMToken yields an empty string
        // when Firebase fails, the request can then go out with an empty token.
        val finalToken = token.ifBlank { getFCMToken() }
        val dto = UpdatePushTokenDTO(finalToken)
        ArloLog.d("UserRepo", "UserRepo update push token -")

        try {
            ArloLog.d(authorizedArloAPI.TAG, "invoke endpoint")
            // The device is identified by DataUtils.getAndroidID(), sent alongside the stored user
            // id and auth token.
            val response = authorizedArloAPI.updatePushToken(AppArchitecture.getUserId(), DataUtils.getAndroidID(), AppArchitecture.getAuthToken(), dto)
            ArloLog.d(response.TAG, "response get " + response.raw())
            when (response.code()) {
                // Success only logs here. The body is evaluated after the when, where the flag is
                // cleared and the result is computed.
                OK, OK_201 -> ArloLog.d(response.TAG, "successful response " + response.body())
                SERVER_ERROR -> {
                    // Get the unsuccesfulResponse and set the error
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    val gson = Gson()
                    // Parsed once and reused by both the 401 branch and the generic branch. Gson
                    // returns null for a missing or empty body, and null fails every is-check
                    // below.
                    val gsonDto = gson.fromJson<ArloAPIResponseDTO<*>>(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // An Unauthorized response on the account reset endpoint is mapped to an error,
                    // any other Unauthorized response is reported through the event bus
                    if (response.code() == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                        // Both branches inside let throw or suspend forever, so the run block
                        // after the elvis executes only when there is no active user id.
                        instance.getActiveUser()?.userId?.let { activeUserId ->
                            if (response.raw().request.url.encodedPath.contains("hmsweb/user/${activeUserId}/account/reset")) {
                                // Code and reason are extracted only when the parsed body is an
                                // UpdatePushTokenResponseDTO; any other object, or null, gives a
                                // bare UnAuthorisedResponse.
                                if (gsonDto is UpdatePushTokenResponseDTO) {
                                    // parse the errorCode and Reason for the crash reports
                                    val errorCode: String? = when {
                                        (gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("error")) -> (gsonDto.data as LinkedTreeMap<*, *>)["error"] as? String
                                        // Precedence is error first, then code, then the fallback
                                        // 999999 when data is not a map or lacks both keys.
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("code") -> (gsonDto.data as LinkedTreeMap<*, *>)["code"] as? String
                                        else -> "999999"
                                    }
                                    // reason first, then message, otherwise null.
                                    val errorReason: String? = when {
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("reason") -> (gsonDto.data as LinkedTreeMap<*, *>)["reason"] as? String
                                        gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("message") -> (gsonDto.data as LinkedTreeMap<*, *>)["message"] as? String
                                        else -> null
                                    }

                                    // In this 401 branch, the status selects UnAuthorisedResponse
                                    // with the extracted code.
                                    val mappedErrorKind = when (response.code()) {
                                        UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                    }
                                    errorCode?.also {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                    }
                                    throw LocalizedDomainError.ArloAPIError(mappedErrorKind)
                                } else {
                                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                }
                            } else {
                                // Any 401 outside the reset path is broadcast, and this call never
                                // returns.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                // Stay suspended until the coroutine gets cancelled
                                awaitCancellation()
                            }
                        } ?: run {
                            // Without an active user id the reset path cannot match, so the 401 is
                            // broadcast as well.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Stay suspended until the coroutine gets cancelled
                            awaitCancellation()
                        }
                    } else {
                        // For other statuses, the same type test decides between a detailed
                        // EndpointError and a generic one.
                        when (gsonDto) {
                            is UpdatePushTokenResponseDTO -> {
                                // parse the errorCode and Reason for the crash reports
                                val errorCode: String? = when {
                                    (gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("error")) -> (gsonDto.data as LinkedTreeMap<*, *>)["error"] as? String
                                    // Same error-then-code precedence, with the fallback when
                                    // neither key is present.
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("code") -> (gsonDto.data as LinkedTreeMap<*, *>)["code"] as? String
                                    else -> "999999"
                                }
                                val errorReason: String? = when {
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("reason") -> (gsonDto.data as LinkedTreeMap<*, *>)["reason"] as? String
                                    gsonDto.data is LinkedTreeMap<*, *> && (gsonDto.data as LinkedTreeMap<*, *>).containsKey("message") -> (gsonDto.data as LinkedTreeMap<*, *>)["message"] as? String
                                    else -> null
                                }

                                // For a non-401 status this produces EndpointError with the reason
                                // or the generic text.
                                val mappedErrorKind = when (response.code()) {
                                    UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                }
                                errorCode?.also {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                }
                                throw LocalizedDomainError.ArloAPIError(mappedErrorKind)
                            }
                            else -> throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                        }
                    }
                }
            }

            // Only an explicit success clears the flag. A false success leaves tokenNeedsUpdate as
            // it was and makes the method return false.
            response.body()?.also {
                if (it.success) {
                    ArloLog.d("UserRepo", "Update token succeeded")
                    // Same key as FIREBASE_TOKEN_NEEDS_UPDATE, so tokenNeedsUpdate reads false
                    // after this apply.
                    sharedPref.edit().putBoolean("firebase_token_needs_update", false).apply()
                }
            }
            // body() is read a second time. Retrofit returns the same converted object, so the
            // result matches the check above.
            return response.body()?.success == true
        } catch (e: SocketTimeoutException) {
            // Network failures are logged and mapped to ConnectionError; timeout and unknown host
            // are caught ahead of their IOException parent.
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.also { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the one that ends awaitCancellation, instead of
            // mapping it to ParsingError.
            if (e is CancellationException) throw e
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

    /**
     * Creates the user's PIN and returns the body's success flag, using the
     * suspendCancellableCoroutine form of the shared status mapping.
     */
    override suspend fun createPin(pin: String): Boolean {
        // The log names the user id but not the PIN.
        ArloLog.d(this.TAG, "createPin for user ${AppArchitecture.userId}")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val dto = PinDTO(pin)
        // The try is an expression whose value is the success body; error branches resume with an
        // exception or leave the call suspended.
        val pinResponse: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            // The endpoint receives the stored user id and auth token from AppArchitecture
            // alongside the PIN DTO.
            val response = authorizedArloAPIDataSource.createPin(AppArchitecture.userId, AppArchitecture.authToken, dto)
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // A null body resumes with null, which makes the method return false.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        val request = response.raw().request.url
                        val errorResponseDetails = "Server error response: url= ${request}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // Parsed once for every non-success status; malformed JSON throws out of
                        // the block and becomes ParsingError.
                        val errorResponse = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        // 401 is tested before the generic branch, so an unrelated 401 is
                        // broadcast rather than reported.
                        if (response.code() == UNAUTHORIZED) {
                            val request = response.raw().request.url
                            val errorResponseDetails = "Unauthorized response: url= ${request}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                            // Only the account reset endpoint fails the call; other unauthorized responses are broadcast
                            instance.getActiveUser()?.userId?.let { uId ->
                                if (response.raw().request.url.encodedPath.contains("hmsweb/user/${uId}/account/reset")) {
                                    // A parsed body provides code and reason; a null one gives a
                                    // bare UnAuthorisedResponse.
                                    if (errorResponse != null && errorResponse is ArloAPIResponseDTO<*>) {
                                        // as? checks only the runtime class, not the String and
                                        // Any type arguments, so any LinkedTreeMap passes; the
                                        // values are still safe-cast to String when read.
                                        val data: LinkedTreeMap<String, Any>? = errorResponse.data as? LinkedTreeMap<String, Any>
                                        // error, then code, then the fallback. With a null map
                                        // both tests are false, so the fallback applies.
                                        val errorCode: String? = if(data?.containsKey("error") == true) data["error"] as? String else if (data?.containsKey("code") == true)  data["code"] as? String else "999999"
                                        // reason, then message, then null.
                                        val errorReason: String? = if(data?.containsKey("reason") == true) data["reason"] as? String else if (data?.containsKey("message") == true)  data["message"] as? String else null
                                        val domainErrorKind = when (response.code()) {
                                            UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                        }
                                        if (errorCode != null) {
                                            val errorDetails = "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason"
                                            FirebaseCrashlytics.getInstance().log(errorDetails)
                                        }
                                        // The resumed error is rethrown at the suspension point
                                        // and passes the catches below.
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(domainErrorKind))
                                    } else {
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                    }
                                } else {
                                    // The 401 is broadcast and the continuation is left unresumed,
                                    // so createPin stays suspended until it is cancelled.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else if (errorResponse != null && errorResponse is ArloAPIResponseDTO<*>) {
                            // Non-401 statuses reuse the same extraction.
                            val data: LinkedTreeMap<String, Any>? = errorResponse.data as? LinkedTreeMap<String, Any>
                            val errorCode: String? = if(data?.containsKey("error") == true) data["error"] as? String else if (data?.containsKey("code") == true)  data["code"] as? String else "999999"
                            val errorReason: String? = if(data?.containsKey("reason") == true) data["reason"] as? String else if (data?.containsKey("message") == true)  data["message"] as? String else null
                            // This branch excludes 401, so the when always selects EndpointError.
                            val domainErrorKind = when {
                                response.code() == UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                else -> ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                            }
                            if (errorCode != null) {
                                val errorResponseDetails = "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason"
                                FirebaseCrashlytics.getInstance().log(errorResponseDetails)
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(domainErrorKind))
                        } else {
                            // Without a parsed body, a generic EndpointError without a code is
                            // resumed.
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")))
                        }
                    }
                }
            }
        } catch (error: SocketTimeoutException) {
            // Each network failure is logged when it has a message and becomes ConnectionError.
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
            // Rethrows cancellation, including the end of a call suspended by the 401 broadcast.
            if (error is CancellationException) throw error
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
        // Only a body whose success flag is true returns true.
        return pinResponse?.success == true
    }

    /**
     * Changes the PIN without the inline status mapping used by the other methods; the result
     * comes straight from invoke.
     */
    override suspend fun editPin(pin: String): Boolean {
        ArloLog.d(TAG, "editPin for user ${AppArchitecture.getUserId()}")

        // The data source is typed as its interface because invoke is an extension on it.
        val authorizedArloAPIDataSource: ArloSafeAPIDataSource =
            AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()
        // The new PIN is wrapped in the same DTO type that createPin and verifyPin use.
        val pinDto = PinDTO(pin = pin)
        // invoke performs the request and maps error responses and network failures to domain errors
        val response =
            authorizedArloAPIDataSource.invoke { changePin(AppArchitecture.getUserId(), AppArchitecture.getAuthToken(), pinDto) }

        // A null result or a false success flag returns false.
        return response?.success == true
    }

    /**
     * Checks a PIN with the server and returns the body's success flag; error statuses follow the
     * same continuation-based mapping as createPin.
     */
    override suspend fun verifyPin(pin: String): Boolean {
        ArloLog.d(TAG, "verifyPin")
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val dto = PinDTO(pin)
        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")
            // Uses the stored user id and auth token from AppArchitecture.
            val response = dataSource.verifyPin(AppArchitecture.userId, AppArchitecture.authToken, dto)
            val result = suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // A null body leads to a false result.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        val url = response.raw().request.url
                        val code = response.code()
                        FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $code")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // Parsed once; Gson gives null for an empty body and throws
                        // JsonSyntaxException for malformed JSON, which the catches map to
                        // ParsingError.
                        val error = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )
                        if (response.code() == UNAUTHORIZED) {
                            val url = response.raw().request.url
                            val code = response.code()
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                            // The active user comes from the companion singleton.
                            val activeUser = instance.getActiveUser()
                            val activeUserId = activeUser?.userId
                            // A 401 from the account reset endpoint is reported as an error;
                            // any other 401 signals an unauthorized session.
                            if (activeUser != null && activeUserId != null && response.raw().request.url.encodedPath
                                    .contains("hmsweb/user/$activeUserId/account/reset")
                            ) {
                                // resumeWithException returns Unit, so the elvis that follows
                                // fires only when error is null, never after the let has already
                                // resumed.
                                error?.let { errorDto ->
                                    val dataMap = errorDto.data as? LinkedTreeMap<*, *>
                                    // error, then code, then the fallback; non-object data gives
                                    // the fallback.
                                    val errorCode = if (dataMap?.containsKey("error") == true) {
                                        dataMap["error"] as? String
                                    } else if (dataMap?.containsKey("code") == true) {
                                        dataMap["code"] as? String
                                    } else "999999"
                                    // reason, then message, otherwise null.
                                    val reason = if (dataMap?.containsKey("reason") == true) {
                                        dataMap["reason"] as? String
                                    } else if (dataMap?.containsKey("message") == true) {
                                        dataMap["message"] as? String
                                    } else null
                                    // Inside the 401 branch the kind is UnAuthorisedResponse
                                    // carrying the code.
                                    val kind =
                                        if (response.code() == UNAUTHORIZED) ArloAPIErrorKind.UnAuthorisedResponse(
                                            errorCode
                                        ) else ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )

                                    // The detailed log line needs a string code.
                                    errorCode?.let {
                                        val errorUrl = response.raw().request.url
                                        val status = response.code()
                                        FirebaseCrashlytics.getInstance()
                                            .log("Error response: url= $errorUrl, status = $status, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                } ?: continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                )
                            } else {
                                // Broadcast without resuming, so verifyPin stays suspended until
                                // its coroutine is cancelled.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // For a non-401 status with data {"reason":"wrong pin"}, the code
                            // falls back to 999999 and EndpointError(999999, wrong pin) is
                            // resumed.
                            error?.let { errorDto ->
                                val dataMap = errorDto.data as? LinkedTreeMap<*, *>
                                val errorCode = if (dataMap?.containsKey("error") == true) {
                                    dataMap["error"] as? String
                                } else if (dataMap?.containsKey("code") == true) {
                                    dataMap["code"] as? String
                                } else "999999"
                                val reason = if (dataMap?.containsKey("reason") == true) {
                                    dataMap["reason"] as? String
                                } else if (dataMap?.containsKey("message") == true) {
                                    dataMap["message"] as? String
                                } else null
                                val kind =
                                    if (response.code() == UNAUTHORIZED) ArloAPIErrorKind.UnAuthorisedResponse(
                                        errorCode
                                    ) else ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )

                                errorCode?.let {
                                    val url = response.raw().request.url
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                            } ?: continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.EndpointError(
                                        null,
                                        "Unknown endpoint error has occurred"
                                    )
                                )
                            )
                        }
                    }
                }
            }

            // A null body or a missing flag returns false.
            return result?.success ?: false
        } catch (e: SocketTimeoutException) {
            // Network failures are mapped to ConnectionError after logging the message.
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the end of a call suspended by the 401 broadcast.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { message -> FirebaseCrashlytics.getInstance().log(message) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }

    /**
     * Sends the crash detection, location tracking and push notification switches for the device
     * identified by androidId, and returns the body's success flag. Errors are thrown directly;
     * the code and reason are extracted once, before the 401 test, and shared by both error paths.
     */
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
        // The full settings DTO is written to the debug log.
        ArloLog.d(authorizedArloAPIDataSource.TAG, "updatePrimaryDeviceSettings $primaryDeviceSettings")
        try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            // androidId is passed between the stored user id and the auth token.
            val response =
                authorizedArloAPIDataSource.configureSettings(
                    AppArchitecture.userId, androidId,
                    AppArchitecture.authToken,
                    primaryDeviceSettings
                )
            ArloLog.d(response.TAG, "response get ${response.raw()}")

            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    // A missing body or a false flag returns false.
                    return response.body()?.success == true
                }
                // A 500 is logged with URL and status only and thrown as ServerError.
                SERVER_ERROR -> {
                    val url = response.raw().request.url
                    FirebaseCrashlytics.getInstance()
                        .log("Server error response: url= $url, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    val arloAPIResponseDto =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // Defaults are used when the body did not parse or data is not a JSON object:
                    // the fallback code and no reason.
                    var errorCode: String? = "999999"
                    var reason: String? = null
                    (arloAPIResponseDto?.data as? LinkedTreeMap<*, *>)?.let { data ->
                        if (data.containsKey("error")) {
                            // An object with neither error nor code keeps the default 999999; a
                            // non-string value sets the code to null.
                            errorCode = data["error"] as? String
                        } else if (data.containsKey("code")) {
                            errorCode = data["code"] as? String
                        }
                        // reason before message; an object with neither key sets the reason to
                        // null.
                        reason = when {
                            data.containsKey("reason") -> data["reason"] as? String
                            data.containsKey("message") -> data["message"] as? String
                            else -> null
                        }
                    }
                    if (response.code() == UNAUTHORIZED) {
                        val url = response.raw().request.url
                        FirebaseCrashlytics.getInstance()
                            .log("Unauthorized response: url= $url, code= ${response.code()}")
                        // A 401 from the active user's account reset call is reported to the caller;
                        // any other 401 goes to the global unauthorized handler.
                        val resetUserURL = getInstance().getActiveUser()?.userId?.let {
                            "hmsweb/user/${it}/account/reset"
                        }
                        // resetUserURL is null when there is no active user id, so that case is
                        // broadcast too. For user id u1, the path must contain
                        // hmsweb/user/u1/account/reset for the 401 to be reported instead.
                        if (resetUserURL == null || !response.raw().request.url.encodedPath.contains(resetUserURL)) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Never resumes; the unauthorized handler takes over from here.
                            awaitCancellation()
                        }
                        // On the reset path, a parsed body yields UnAuthorisedResponse with the
                        // extracted code, and a missing body a bare UnAuthorisedResponse.
                        arloAPIResponseDto?.let {
                            if (errorCode != null) {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                            }
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse(errorCode))
                        } ?: throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                    }
                    // Non-401 errors become EndpointError with the extracted code and the reason
                    // or the generic message.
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
                            errorMessage = "Unknown endpoint error has occurred"
                        )
                    )
                }
            }
        } catch (e: SocketTimeoutException) {
            // Timeout and unknown host are caught ahead of their IOException parent; all become
            // ConnectionError.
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
            // Rethrows the cancellation that ends awaitCancellation instead of mapping it to
            // ParsingError.
            if (e is CancellationException) throw e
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

    /**
     * Marks the device identified by androidId as the user's primary device and returns the body's
     * success flag, using the continuation-based status mapping with java.net status constants.
     */
    override suspend fun setPrimaryDevice(androidId: String): Boolean {
        ArloLog.d(TAG, "setPrimaryDevice")
        val arloSafeAPIDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        return try {
            // This cast is inside the try, but ClassCastException is none of the caught types, so
            // it leaves the method unchanged.
            ArloLog.d((arloSafeAPIDataSource as RestDataSource).TAG, "invoke endpoint")
            val invokeResult = arloSafeAPIDataSource.setPrimaryDevice(
                userId = AppArchitecture.userId,
                androidId = androidId,
                authToken = AppArchitecture.authToken
            )
            // Success resumes with the body, errors resume with an exception, and an unrelated 401
            // resumes nothing.
            val arloAPIResponseDTO = suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> {
                ArloLog.d(invokeResult.TAG, "response get ${invokeResult.raw()}")
                when (invokeResult.code()) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                        ArloLog.d(invokeResult.TAG, "successful response ${invokeResult.body()}")
                        // A null body resumes with null and gives false below.
                        it.resume(invokeResult.body())
                    }

                    // Only the URL and status are logged for a 500.
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        val url = invokeResult.raw().request.url
                        val serverErrorCode = invokeResult.code()
                        FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $serverErrorCode")
                        it.resumeWithException(
                            LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError())
                        )
                    }

                    else -> {
                        val gson = Gson()
                        // Parsed once; null for an empty body, and JsonSyntaxException for
                        // malformed JSON.
                        val errorResponse = gson.fromJson(invokeResult.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        // Starts at the fallback and is replaced only when the map holds error or
                        // code; the inner else branches keep this value.
                        var errorCode: String? = "999999"
                        if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            val url = invokeResult.raw().request.url
                            val errorCodeValue = invokeResult.code()
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $errorCodeValue")

                            // Read from the companion singleton; no user id means the 401 is
                            // broadcast.
                            val userId = getInstance().getActiveUser()?.userId
                            if (userId != null) {
                                // Only the active user's reset path is reported; other paths are
                                // broadcast.
                                if (invokeResult.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                    if (errorResponse != null) {
                                        // Despite its name, this holds the data map. It is null
                                        // when data is not a JSON object, which keeps the fallback
                                        // code.
                                        val response = errorResponse.data as? LinkedTreeMap<*, *>
                                        // error before code; a non-string value makes the code
                                        // null.
                                        errorCode = if (response?.containsKey("error") == true) {
                                            response["error"] as? String
                                        } else {
                                            if (response?.containsKey("code") == true)
                                                response["code"] as? String
                                            else
                                                errorCode
                                        }
                                        // reason before message; null when neither is present.
                                        val errorMessage = when {
                                            response?.containsKey("reason") == true -> response["reason"] as? String
                                            response?.containsKey("message") == true -> response["message"] as? String
                                            else -> null
                                        }
                                        // In this 401 branch the kind is UnAuthorisedResponse with
                                        // the code.
                                        val kind = if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorMessage ?: "Unknown endpoint error has occurred"
                                        )
                                        // The detailed log line needs a string code.
                                        if(errorCode != null) {
                                            val url = invokeResult.raw().request.url
                                            val statusCode = invokeResult.code()
                                            FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = $statusCode, errorCode = $errorCode, reason = $errorMessage")
                                        }
                                        it.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(kind = kind)
                                        )
                                    }
                                    else{
                                        it.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                kind = ArloAPIErrorKind.UnAuthorisedResponse()
                                            )
                                        )
                                    }
                                } else {
                                    // Not the reset path: the 401 is broadcast and the
                                    // continuation is left unresumed.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } else {
                                // No active user id: the same broadcast, and the same suspended
                                // call.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else if (errorResponse != null) {
                            // For a non-401 status with data {"error":"E2"}, the code is E2, and
                            // without reason or message the EndpointError carries the generic
                            // text.
                            val response = errorResponse.data as? LinkedTreeMap<*, *>
                            errorCode = if (response?.containsKey("error") == true) {
                                response["error"] as? String
                            } else {
                                if (response?.containsKey("code") == true)
                                    response["code"] as? String
                                else
                                    errorCode
                            }
                            val errorMessage = when {
                                response?.containsKey("reason") == true -> response["reason"] as? String
                                response?.containsKey("message") == true -> response["message"] as? String
                                else -> null
                            }
                            val kind = if (invokeResult.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            else ArloAPIErrorKind.EndpointError(
                                errorCode,
                                errorMessage ?: "Unknown endpoint error has occurred"
                            )
                            if(errorCode != null) {
                                val url = invokeResult.raw().request.url
                                val code = invokeResult.code()
                                FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $errorMessage")
                            }
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(kind = kind)
                            )
                        } else {
                            // Without a parsed body, a generic EndpointError without a code is
                            // resumed.
                            it.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    kind = ArloAPIErrorKind.EndpointError(
                                        errorMessage = "Unknown endpoint error has occurred"
                                    )
                                )
                            )
                        }
                    }
                }
            }
            // Only a body with success true returns true.
            arloAPIResponseDTO?.success == true
        } catch (e: SocketTimeoutException) {
            // Network failures are logged and become ConnectionError.
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the end of a call suspended by the 401 broadcast.
            if (e is CancellationException) throw e
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
        } catch (exception: JsonSyntaxException) {
            exception.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
        }
    }

    /**
     * Returns the subscription plan, refreshing subscriptionPlanEntity whenever the subscription
     * cache loader yields data. If it yields nothing, the previously mapped plan, possibly null,
     * is returned.
     */
    override suspend fun getSubscriptionPlan(): SubscriptionPlanEntity? {
        ArloLog.d(TAG, "get subscription plan")
        val apiDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        // The request is passed as a lambda to the subscription cache loader. Only the data of
        // what the loader returns is used, and no status mapping happens in this method.
        val userResponseDTO =
            ApiCacheProvider.getInstance().subscriptionCacheLoader.getCachedData {
                apiDataSource.getSubscriptionPlanResult()
            }?.data

        // Null data keeps the old value instead of clearing it.
        if (userResponseDTO != null) {
            subscriptionPlanEntity = UserMapper.convertSubscriptionPlanResponseDTOToSubscriptionPlanEntity(userResponseDTO)
        }

        return subscriptionPlanEntity

    }

    /**
     * Gets the subscription features for the active user account.
     */
    override suspend fun getSubscriptionFeatures(): SubscriptionFeaturesEntity? {
        ArloLog.d(TAG, "get subscription features")
        // The data source is typed as its interface and cast below only to read its log TAG.
        val remoteArloAPIDataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance
            .getAuthorizedArloAPIDataSource()
        // This cast is outside the try, so a data source of another type fails with
        // ClassCastException before the request.
        val restDataSource = remoteArloAPIDataSource as RestDataSource
        val responseBody: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(restDataSource.TAG, "invoke endpoint")
            // Only the auth token is passed to this endpoint.
            val response = remoteArloAPIDataSource.getUserSubscriptionFeatures(
                AppArchitecture.authToken
            )
            // Success resumes with the body, errors resume with an exception, and an unrelated 401
            // resumes nothing.
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get " + response.raw())
                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(
                            response.TAG, "successful response " + response.body()
                        )
                        // A null body leaves the cached features unchanged below.
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // Parsed once for every non-success status; Gson gives null for an empty
                        // body.
                        val errorResponse: ArloAPIResponseDTO<*>? =
                            Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        // Unlike the other methods, the reset-path 401 is not handled inside this
                        // if. It falls through to the shared extraction below, which picks
                        // UnAuthorisedResponse from the status.
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${response.raw()
                                    .request.url}, code= ${response.code()}")
                            val userEntity = instance.getActiveUser()
                            val userId = userEntity?.userId
                            val encodedPath = response.raw().request.url.encodedPath
                            // No active user id, or any path other than the reset path, means the
                            // 401 is broadcast.
                            if (userId == null || !encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                // The continuation is left unresumed on this path.
                                return@suspendCancellableCoroutine
                            }

                        }
                        // With a parsed body, the let resumes with the mapped error.
                        // resumeWithException returns Unit, so the elvis below runs only for a
                        // null body.
                        errorResponse?.let {
                            val dataMap = it.data as? LinkedTreeMap<*, *>

                            // error, then code, then 999999.
                            val error = when {
                                dataMap != null && dataMap.containsKey("error") -> {
                                    dataMap["error"] as? String
                                }
                                dataMap != null && dataMap.containsKey("code") -> {
                                    dataMap["code"] as? String
                                }
                                else -> "999999"
                            }

                            // reason, then message, otherwise null.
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

                            // A reset-path 401 that reaches here becomes UnAuthorisedResponse with
                            // the code; any other status becomes EndpointError.
                            val errorKind = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(error)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    error,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // The detailed log line needs a string code.
                            error?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${response.raw().request.url}, " +
                                        "status = ${response.code()}, errorCode = $it, reason = $reason")
                            }
                            // The resumed error is rethrown at the suspension point inside the
                            // try.
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                        } ?: continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                if (response.code() == UNAUTHORIZED
                                ) ArloAPIErrorKind.UnAuthorisedResponse(
                                ) else ArloAPIErrorKind.EndpointError(
                                    errorMessage = "Unknown endpoint error has occurred"
                                )
                            )
                        )
                    }
                }
            }
        } catch (ex: UnknownHostException) {
            // The catch order differs from the other methods, but the result is the same: timeout,
            // unknown host and other I/O failures all map to ConnectionError.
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
            // Rethrows cancellation, including the end of a call suspended by the 401 broadcast.
            if (ex is CancellationException) throw ex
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
            // Only non-null data replaces the cached features; otherwise the earlier value is
            // returned.
            subscriptionFeaturesEntity =
                UserMapper.convertSubscriptionFeaturesResponseDTOToSubscriptionFeaturesEntity(it)
        }
        // May return a value from an earlier call when this response carried no data.
        return subscriptionFeaturesEntity
    }

    /**
     * Maps the engagements entity to a DTO, sends it with the auth token, and returns true only
     * when a body with success true arrives. Its error mapping is factored into a local function,
     * and its exceptions are sorted in a single catch over Exception.
     */
    override suspend fun updateSubscriptionEngagements(updateSubscriptionEngagements: UpdateSubscriptionEngagementsEntity): Boolean {
        ArloLog.d(TAG, "update subscription engagements")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        // The mapping runs before the request and outside the try, so a mapper failure is not
        // converted into a domain error.
        val updateEngagementsDTO = UserMapper.convertPendingEngagementsEntityToUpdateEngagementsDTO(updateSubscriptionEngagements)
        // This cast serves only the log TAG and fails with ClassCastException before any request
        // if the data source is of another type.
        val source = authorizedArloAPIDataSource as RestDataSource
        val response: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(source.TAG, "invoke endpoint")
            // Only the auth token and the DTO are sent.
            val apiResponse = authorizedArloAPIDataSource.updateUserSubscriptionEngagements(AppArchitecture.getAuthToken(), updateEngagementsDTO)
            // Success resumes with the body, errors resume with an exception, and an unrelated 401
            // resumes nothing.
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(apiResponse.TAG, "response get " + apiResponse.raw())

                // Turns the error body of a failed call into the matching domain error
                fun resumeWithErrorResponse(errorResponse: ArloAPIResponseDTO<*>) {
                    // Shared by the reset-path 401 and the generic error case. The code starts
                    // from the fallback and is replaced when data holds error or code.
                    var errorCode: String? = "999999"
                    // Null when data is not a JSON object; in that case the fallback code and a
                    // null reason are used.
                    val data: Map<*, *>? = errorResponse.data as? LinkedTreeMap<*, *>
                    if (data != null && data.containsKey("error")) {
                        errorCode = data["error"] as? String
                    } else if (data != null && data.containsKey("code")) {
                        errorCode = data["code"] as? String
                    }
                    // reason before message; neither present gives null.
                    val reason: String? = if (data != null && data.containsKey("reason")) {
                        data["reason"] as? String
                    } else if (data != null && data.containsKey("message")) {
                        data["message"] as? String
                    } else {
                        null
                    }
                    // The kind depends on the status: the reset-path 401 yields
                    // UnAuthorisedResponse with the code, and every other status yields
                    // EndpointError.
                    val kind: ArloAPIErrorKind = if (apiResponse.code() == UNAUTHORIZED) {
                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                    } else {
                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                    }
                    // The detailed log line needs a string code.
                    if (errorCode != null) {
                        FirebaseCrashlytics.getInstance().log(
                            "Error response: url= " + apiResponse.raw().request.url + ", status = " + apiResponse.code() +
                                ", errorCode = " + errorCode + ", reason = " + reason
                        )
                    }
                    // Resumes the enclosing continuation; the caller's suspension point then
                    // throws this error.
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                }

                // The status is read once and compared with the shared constants.
                val code = apiResponse.code()
                if (code == OK || code == OK_201) {
                    ArloLog.d(apiResponse.TAG, "successful response " + apiResponse.body())
                    // A null body resumes with null and makes the method return false.
                    continuation.resume(apiResponse.body())
                } else if (code == SERVER_ERROR) {
                    // Only the URL and status are logged for a 500.
                    FirebaseCrashlytics.getInstance().log("Server error response: url= " + apiResponse.raw().request.url + ", code= " + apiResponse.code())
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                } else {
                    // Parsed once for every non-success status; Gson returns null for an empty
                    // body.
                    val errorDTO: ArloAPIResponseDTO<*>? = Gson().fromJson(apiResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    if (apiResponse.code() == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= " + apiResponse.raw().request.url + ", code= " + apiResponse.code())
                        // The active user id comes from the companion singleton. Without one, the
                        // elvis below broadcasts the 401; the inner post returns Unit, so it never
                        // triggers the elvis.
                        getInstance().getActiveUser()?.userId?.let { userId ->
                            // Only the account reset call reports its own error; any other 401 is broadcast
                            if (apiResponse.raw().request.url.encodedPath.contains("hmsweb/user/" + userId + "/account/reset")) {
                                if (errorDTO != null) {
                                    resumeWithErrorResponse(errorDTO)
                                } else {
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            } else {
                                // Broadcast without resuming, so the call stays suspended until it
                                // is cancelled.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                    } else if (errorDTO != null) {
                        // Non-401 statuses with a parsed body go through the shared helper.
                        resumeWithErrorResponse(errorDTO)
                    } else {
                        // Without a parsed body, a generic EndpointError without a code is
                        // resumed.
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")))
                    }
                }
            }
        } catch (exception: Exception) {
            // The type checks run in order, so SocketTimeoutException and UnknownHostException are
            // matched before the IOException case that would also cover them.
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
                    // Cancellation is an IllegalStateException, so it is rethrown here before the
                    // ParsingError mapping.
                    if (exception is CancellationException) throw exception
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
                    // Everything else is rethrown unchanged. This includes the domain errors
                    // resumed above, since they are thrown at the suspension point inside this
                    // try, unless their type matches one of the listed cases.
                    throw exception
                }
            }
        }
        // response is the success body; a null body or a false flag returns false.
        return response != null && response.success
    }

    /**
     * Writes only the settings that are non-null, so a null field leaves the stored value
     * unchanged. Both writes go out together in one asynchronous apply().
     */
    override suspend fun saveAppSettings(appSettingsEntity: AppSettingsEntity) {
        val editor = sharedPref.edit()
        appSettingsEntity.hasZenErrors?.let {
            editor.putBoolean("hasZenErrors", it)
        }
        appSettingsEntity.hasZenWarnings?.let {
            editor.putBoolean("hasZenWarnings", it)
        }
        editor.apply()
    }

    /**
     * Missing keys read as false, so the returned entity always has both fields set.
     */
    override suspend fun getAppSettings(): AppSettingsEntity {
        val hasZenErrors = sharedPref.getBoolean("hasZenErrors", false)
        val hasZenWarnings = sharedPref.getBoolean("hasZenWarnings", false)

        return AppSettingsEntity(
            hasZenErrors = hasZenErrors,
            hasZenWarnings = hasZenWarnings
        )
    }

    /**
     * Sends a check-in of the given type with coordinates, address and battery level. It returns
     * the sent position as a Location when the body reports success, or null otherwise. A fresh
     * location fix is always requested first and fills in any coordinate the caller did not pass.
     */
    override suspend fun checkIn(checkInType: CheckInType, latitude: Double?, longitude: Double?, address: String): Location? {
        ArloLog.d(TAG, "user checkIn checkInType " + checkInType.name)
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // Requested even when both coordinates are given, because its result decides below whether
        // the check-in happens at all.
        var locationData = AlarmRepo.instance.requestNewLocationData()
        // Caller values take priority; for latitude 1.5 and a null longitude, the longitude comes
        // from the fresh fix.
        val lat = latitude ?: locationData?.latitude
        val long = longitude ?: locationData?.longitude
        // Without location data the method returns null before any request, even when the caller
        // supplied both coordinates.
        locationData ?: return null
        // The battery service is read from the application context held by AppArchitecture.
        val bm = AppArchitecture.applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BatteryManager reports the remaining capacity as an integer percentage, which is sent
        // unchanged as batteryLevel.
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Geocoding runs only when address is empty and takes the first address line. With a
        // non-empty address, addressLine is null and the caller's address is sent as is.
        val addressLine = if (address.isEmpty()) geocoder.getAddressFromLocation(lat!!,long!!)?.getAddressLine(0) else null
        // If geocoding returns nothing, addressLine ?: address falls back to the empty string the
        // caller passed.
        val dto = CheckInDTO(uuid = DataUtils.getAndroidID(),
        type = checkInType.typeName,
        latitude = lat!!,
        longitude = long!!,
        address = addressLine ?: address,
        batteryLevel = batLevel)
        val response = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val userId = AppArchitecture.userId
            val authToken = AppArchitecture.authToken
            // The auth token comes before the user id in this call.
            val apiResponse = authorizedArloAPIDataSource.userCheckIn(authToken, userId, dto)
            // Maps the HTTP response to the body on success or to a domain error otherwise
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(apiResponse.TAG, "response get " + apiResponse.raw())
                // Success resumes with the body, 500 with ServerError, and everything else goes
                // through the error body.
                val statusCode = apiResponse.code()
                if (statusCode == OK || statusCode == OK_201) {
                    ArloLog.d(apiResponse.TAG, "successful response " + apiResponse.body())
                    // A null body gives a null result and makes the method return null.
                    continuation.resume(apiResponse.body())
                } else if (statusCode == SERVER_ERROR) {
                    val url = apiResponse.raw().request.url
                    // Only the URL and status are logged for a 500.
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${apiResponse.code()}")
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                } else {
                    // Parsed once; Gson gives null for an empty body and throws for malformed
                    // JSON.
                    val errorDto: ArloAPIResponseDTO<*>? = Gson().fromJson(apiResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    if (apiResponse.code() == UNAUTHORIZED) {
                        val url = apiResponse.raw().request.url
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${apiResponse.code()}")
                        // Read from the companion singleton; without an id, the 401 is broadcast.
                        val activeUserId = instance.getActiveUser()?.userId
                        if (activeUserId != null) {
                            // A 401 from the account reset endpoint is reported as an error instead of logging the user out
                            if (apiResponse.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                                // A non-null parsed body passes this type test; null gives a bare
                                // UnAuthorisedResponse.
                                if (errorDto is ArloAPIResponseDTO<*>) {
                                    val map: Map<*, *>? = errorDto.data as? LinkedTreeMap<*, *>
                                    // error, then code, then 999999.
                                    val errorCode = when {
                                        map != null && map.containsKey("error") -> map["error"] as? String
                                        map != null && map.containsKey("code") -> map["code"] as? String
                                        else -> "999999"
                                    }
                                    // reason, then message, otherwise null.
                                    val reason = when {
                                        map != null && map.containsKey("reason") -> map["reason"] as? String
                                        map != null && map.containsKey("message") -> map["message"] as? String
                                        else -> null
                                    }
                                    // In this 401 branch the status selects UnAuthorisedResponse
                                    // with the code.
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == UNAUTHORIZED) ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    else ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    // The detailed log line needs a string code.
                                    if (errorCode != null) {
                                        val errorUrl = apiResponse.raw().request.url
                                        FirebaseCrashlytics.getInstance().log("Error response: url= $errorUrl, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                } else {
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            } else {
                                // Not the reset path: the 401 is broadcast and the call is left
                                // suspended.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // No active user id: the 401 is broadcast as well, and the call stays
                            // suspended.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        }
                    } else if (errorDto is ArloAPIResponseDTO<*>) {
                        // Non-401 statuses with a parsed body get the same extraction and become
                        // EndpointError.
                        val map: Map<*, *>? = errorDto.data as? LinkedTreeMap<*, *>
                        val errorCode = when {
                            map != null && map.containsKey("error") -> map["error"] as? String
                            map != null && map.containsKey("code") -> map["code"] as? String
                            else -> "999999"
                        }
                        val reason = when {
                            map != null && map.containsKey("reason") -> map["reason"] as? String
                            map != null && map.containsKey("message") -> map["message"] as? String
                            else -> null
                        }
                        val kind: ArloAPIErrorKind = if (apiResponse.code() == UNAUTHORIZED) ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        else ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        if (errorCode != null) {
                            val errorUrl = apiResponse.raw().request.url
                            FirebaseCrashlytics.getInstance().log("Error response: url= $errorUrl, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                    } else {
                        // Without a parsed body, a generic EndpointError without a code is
                        // resumed.
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")))
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            // Network failures are logged and become ConnectionError.
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the end of a call suspended by the 401 broadcast.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        // The returned Location is built from the coordinates that were sent, which may be the
        // caller's rather than the fresh fix.
        return if (response?.success == true) Location.from(Pair(lat,long)) else null
    }

    // Loads the user's last known locations; returns an empty list when the response has no data.
    override suspend fun getUserLocations(
        familyId: String,
        userId: String,
        count: Int?,
        startDate: Long?,
        endDate: Long?,
        type: List<CheckInType>?
    ): List<LocationEntity> {

        // The request below is built from the family id, user id and optional filters given by the
        // caller.
        ArloLog.d(TAG, "getUserLocations")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // A null type list stays null, so no type filter is sent; otherwise each CheckInType is
        // sent by its typeName.
        val typeNames = type?.map {
            it.typeName
        }
        // The try is an expression: its value is the success body, and every error branch throws
        // or waits for cancellation.
        val arloAPIResponseDTO = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            // Named arguments keep the optional count, type and date filters aligned with the
            // endpoint parameters; nulls are passed through.
            val response = authorizedArloAPIDataSource.getLastKnownLocations(
                authToken = AppArchitecture.authToken,
                familyId = familyId,
                userId = userId,
                count = count,
                type = typeNames,
                startDate = startDate,
                endDate = endDate)
            ArloLog.d(response.TAG, "response get " + response.raw())
            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.TAG, "successful response " + response.body())
                    // The success body becomes the value of the try, even when it is null.
                    response.body()
                }
                // Only the URL and status are logged for a 500.
                SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance().log(
                        "Server error response: url= ${response.raw().request.url}" +
                                ", code= ${response.code()}"
                    )
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    // Parsed once for every non-success status; null for an empty body.
                    val errorResponse =
                        Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    // Only a 401 on the active user's reset path is thrown as an error; other 401s
                    // are broadcast.
                    if (response.code() == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request.url}" +
                                    ", code= ${response.code()}"
                        )
                        // Read from the companion singleton.
                        val activeUserId = instance.getActiveUser()?.userId
                        // Both conditions are needed; a null id means the 401 is broadcast.
                        if (activeUserId != null && response.raw().request.url.encodedPath.contains(
                                "hmsweb/user/$activeUserId/account/reset")) {
                            if (errorResponse != null) {
                                val data = errorResponse.data
                                val map = data as? LinkedTreeMap<*, *>
                                // error, then code, then the fallback 999999.
                                val errorCode = when {
                                    map != null && map.containsKey("error") -> {
                                        (map?.get("error") as? String)
                                    }
                                    map != null && map.containsKey("code") -> {
                                        (map?.get("code") as? String)
                                    }
                                    else -> "999999"
                                }
                                // reason, then message, otherwise null.
                                val reason = when {
                                    map != null && map.containsKey("reason") -> {
                                        (map?.get("reason") as? String)
                                    }
                                    map != null && map.containsKey("message") -> {
                                        (map?.get("message") as? String)
                                    }
                                    else -> null
                                }
                                // In this 401 branch the status selects UnAuthorisedResponse with
                                // the code.
                                val errorType = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    // The two literals concatenate into the same generic message
                                    // used elsewhere in the class.
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode = errorCode, errorMessage = (reason ?: "Unknown endpoint error" +
                                                " has occurred")
                                    )
                                }
                                // The detailed log line needs a string code.
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}" +
                                                ", status = ${response.code()}" +
                                                ", errorCode = $errorCode" +
                                                ", reason = $reason"
                                    )
                                }
                                throw LocalizedDomainError.ArloAPIError(kind = errorType)
                            } else {
                                // The reset path with an empty error body still throws, but
                                // without a code.
                                throw LocalizedDomainError.ArloAPIError(
                                    kind = ArloAPIErrorKind.UnAuthorisedResponse()
                                )
                            }
                        } else {
                            // Any other 401 is broadcast before the call parks below.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // The call never completes; it only ends when cancelled.
                            awaitCancellation()
                        }

                    } else {
                        // Non-401 errors get the same extraction and become EndpointError.
                        if (errorResponse != null) {
                            val data = errorResponse.data
                            val map = data as? LinkedTreeMap<*, *>
                            // error, then code, then the fallback.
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
                            val errorType = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode = errorCode, errorMessage = (reason ?: "Unknown endpoint error" +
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
                            throw LocalizedDomainError.ArloAPIError(kind = errorType)
                        } else {
                            // Without a parsed body, a generic EndpointError without a code is
                            // thrown.
                            throw LocalizedDomainError.ArloAPIError(
                                kind = ArloAPIErrorKind.EndpointError(
                                    errorMessage = "Unknown endpoint error has occurred"
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            (e.localizedMessage)?.let {
                // Network failures are logged and become ConnectionError.
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                kind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: UnknownHostException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                kind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: IllegalStateException) {
            // Rethrows cancellation, including the one that ends awaitCancellation, instead of
            // mapping it to ParsingError.
            if (e is CancellationException) throw e
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                kind = ArloAPIErrorKind.ParsingError()
            )
        } catch (e: IOException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                kind = ArloAPIErrorKind.ConnectionError()
            )
        } catch (e: JsonSyntaxException) {
            (e.localizedMessage)?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                kind = ArloAPIErrorKind.ParsingError()
            )
        }
        // The success body's data is cast to the locations DTO; a null body or null data leads to
        // the empty list below.
        val locationsDTO = arloAPIResponseDTO?.data as LocationsDTO?
        return locationsDTO?.let {
            // The mapper's entities are returned as is; a null body or null data gives an empty
            // list rather than null.
            UserMapper.convertLocationsDTOToLocationsEntities(it)
        } ?: emptyList()
    }

    /**
     * Asks the given family member to check in with a message and returns the body's success flag.
     * Errors are thrown directly, and an unrelated 401 suspends the call on an empty
     * suspendCancellableCoroutine that is never resumed.
     */
    override suspend fun requestCheckIn(familyId: String, userId: String, message: String): Boolean {
        ArloLog.d(getTAG(), "requestCheckIn")
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()
        val dto = RequestCheckInDTO(message)

        try {
            ArloLog.d(authorizedArloAPIDataSource.getTAG(), "invoke endpoint")
            // The arguments go in this order: auth token, family id, user id, then the message
            // DTO.
            val response = authorizedArloAPIDataSource.requestCheckIn(
                AppArchitecture.getAuthToken(),
                familyId,
                userId,
                dto
            )
            ArloLog.d(response.getTAG(), "response get ${response.raw()}")
            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                    // A missing body or a false flag returns false.
                    return response.body()?.success == true
                }
                SERVER_ERROR -> {
                    // The kind is built before logging, and the throw follows.
                    val errorKind = ArloAPIErrorKind.ServerError()
                    val url = response.raw().request.url
                    val code = response.code()
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= $code")
                    throw LocalizedDomainError.ArloAPIError(
                        errorKind
                    )
                }
                else -> {
                    // Parsed once for every non-success status; null for an empty body.
                    val errorServerResponse = Gson().fromJson(
                        response.errorBody()?.string(),
                        ArloAPIResponseDTO::class.java
                    )
                    // Only a 401 on the active user's reset path is thrown; other 401s are
                    // broadcast.
                    if (response.code() == UNAUTHORIZED) {
                        // Get url
                        val url = response.raw().request.url
                        val code = response.code()
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                        // Read from the companion singleton.
                        val activeUserForCheck = getInstance().getActiveUser()
                        val activePUserIdForCheck = activeUserForCheck?.userId
                        // Both the user and its id must exist for the reset path to be recognised.
                        if (activeUserForCheck != null && activePUserIdForCheck != null &&
                            response.raw().request.url.encodedPath.contains("hmsweb/user/$activePUserIdForCheck/account/reset")) {
                            if (errorServerResponse != null) {
                                val data = errorServerResponse.data as? LinkedTreeMap<*, *>
                                // error, then code, then 999999 when data is null or has neither
                                // key.
                                val errorCode = if (data != null && data.containsKey("error"))
                                    data["error"] as? String else
                                    if (data != null && data.containsKey("code"))
                                        data["code"] as? String else
                                        "999999"
                                // Null when data is not a JSON object or has neither reason nor
                                // message.
                                val reason = data?.let {
                                    if (it.containsKey("reason"))
                                        it["reason"] as? String else
                                        if (it.containsKey("message"))
                                            it["message"] as? String else
                                            null
                                }
                                // In this 401 branch the status selects UnAuthorisedResponse with
                                // the code.
                                val errorKind = if (response.code() == UNAUTHORIZED)
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                else
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                // url and code are the values captured at the start of this 401
                                // branch.
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                                }
                                throw LocalizedDomainError.ArloAPIError(
                                    errorKind
                                )
                            } else {
                                // The reset path with an empty error body still throws, but
                                // without a code.
                                throw LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.UnAuthorisedResponse()
                                )
                            }                    }
                        else {
                            // Notify listeners of the unauthorized response
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // No result is delivered for this response, so the call stays suspended
                            return suspendCancellableCoroutine { }
                        }
                    } else if (errorServerResponse != null) {
                        // Non-401 errors get the same extraction.
                        val data = errorServerResponse.data as? LinkedTreeMap<*, *>
                        val errorCode = if (data != null && data.containsKey("error"))
                            data["error"] as? String else
                            if (data != null && data.containsKey("code"))
                                data["code"] as? String else
                                "999999"
                        val reason = data?.let {
                            if (it.containsKey("reason"))
                                it["reason"] as? String else
                                if (it.containsKey("message"))
                                    it["message"] as? String else
                                    null
                        }
                        // This branch excludes 401, so EndpointError is always chosen.
                        val errorKind = if (response.code() == UNAUTHORIZED)
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        else
                            ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        if (errorCode != null) {
                            val url = response.raw().request.url
                            val code = response.code()
                            FirebaseCrashlytics.getInstance()
                                .log("Error response: url= $url, status = $code, errorCode = $errorCode, reason = $reason")
                        }
                        throw LocalizedDomainError.ArloAPIError(
                            errorKind
                        )
                    } else {
                        // Without a parsed body, a generic EndpointError without a code is thrown.
                        throw LocalizedDomainError.ArloAPIError(
                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                        )
                    }
                }
            }
        } catch (exc: SocketTimeoutException) {
            // Network failures are logged and become ConnectionError.
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: UnknownHostException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: IllegalStateException) {
            // Rethrows cancellation, including the end of the empty suspendCancellableCoroutine
            // used for broadcast 401s.
            if (exc is CancellationException) throw exc
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        } catch (exc: IOException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ConnectionError()
            )
        } catch (exc: JsonSyntaxException) {
            exc.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(
                ArloAPIErrorKind.ParsingError()
            )
        }
    }

    /**
     * Deletes the account identified by userId, sending the email and password in the request
     * body, and reports the outcome as an APIResult instead of throwing. Domain errors raised by
     * the status mapping, I/O failures and malformed error bodies all become APIResult.Error; any
     * other exception, including cancellation, propagates.
     */
    override suspend fun deleteUserAccount(
        userId: String,
        email: String,
        password: String
    ): APIResult<Boolean> {
        val arloAPIDataSource = AuthorizedArloAPIProvider.getInstance()
            .getAuthorizedArloAPIDataSource()
        return try {
            // run makes the data source the receiver, so deleteAccount below is called on it.
            arloAPIDataSource.run {
                val authToken = AppArchitecture.getAuthToken()
                val deleteUserDTO = DeleteAccountDTO(email, password)
                // The auth token and user id precede the credentials DTO.
                val response = deleteAccount(authToken, userId, deleteUserDTO)
                // Success resumes with the body, errors resume with a domain error, and an
                // unrelated 401 resumes nothing.
                val responseDTO = suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    ArloLog.d(response.getTAG(), "response get ${response.raw()}")
                    // java.net status constants are used here: 200 and 201 succeed, and 500 is a
                    // ServerError.
                    when (response.code()) {
                        HttpURLConnection.HTTP_OK,
                        HttpURLConnection.HTTP_CREATED -> {
                            ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                            continuation.resume(response.body())
                        }
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            val url = response.raw().request.url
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
                            // Parsed for every non-success status; null for an empty body.
                            val errorResponseDTO =
                                Gson().fromJson(
                                    response.errorBody()?.string(),
                                    ArloAPIResponseDTO::class.java
                                )
                            // Null when the body did not parse or data is not a JSON object.
                            val dataMap = errorResponseDTO?.data as? LinkedTreeMap<*, *>

                            // Computed for every non-success status before the 401 test: error,
                            // then code, then 999999.
                            val errorCode = if (dataMap != null && dataMap.containsKey("error"))
                                dataMap["error"] as? String
                            else if (dataMap != null && dataMap.containsKey("code"))
                                dataMap["code"] as? String
                            else
                                "999999"

                            // reason, then message, otherwise null.
                            val errorMessage = if (dataMap != null && dataMap.containsKey("reason"))
                                dataMap["reason"] as? String
                            else if (dataMap != null && dataMap.containsKey("message"))
                                dataMap["message"] as? String
                            else null

                            when (response.code()) {
                                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    val url = response.raw().request.url
                                    val code = response.code()
                                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= $code")
                                    // The active user id comes from the companion singleton.
                                    val activeUserId = UserRepo.instance.getActiveUser()?.userId
                                    // A 401 from the account reset endpoint is returned as an error, any other 401 is broadcast
                                    if (activeUserId == null) {
                                        // No active user id: the 401 is broadcast and the call
                                        // stays suspended.
                                        EventBus.getDefault().post(
                                            UnauthorizedResponseEvent()
                                        )
                                    } else if (response.raw().request.url.encodedPath
                                            .contains(
                                                "hmsweb/user/$activeUserId/account/reset"
                                            )
                                    ) {
                                        if (errorResponseDTO != null) {
                                            // Only the code is carried into the error;
                                            // errorMessage appears only in the log.
                                            val apiErrorKind =
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            if (errorCode != null) {
                                                val url =
                                                    response.raw().request.url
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
                                            // The reset path with an empty error body resumes
                                            // without a code.
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(
                                                    ArloAPIErrorKind.UnAuthorisedResponse()
                                                )
                                            )
                                        }
                                    } else {
                                        // Not the reset path: the 401 is broadcast and the
                                        // continuation is left unresumed.
                                        EventBus.getDefault().post(
                                            UnauthorizedResponseEvent()
                                        )
                                    }
                                }
                                else -> {
                                    // Other statuses with a parsed body become EndpointError with
                                    // the code and the reason or the generic text.
                                    if (errorResponseDTO != null) {
                                        val apiErrorKind = ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            errorMessage ?: "Unknown endpoint error has occurred"
                                        )
                                        if (errorCode != null) {
                                            val url =
                                                response.raw().request.url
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
                                        // Without a parsed body, a generic EndpointError without a
                                        // code is resumed.
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(
                                                ArloAPIErrorKind.EndpointError(
                                                    errorMessage = "Unknown endpoint error has occurred"
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // A 200 or 201 without a body, or with success false, still returns
                // Success(false), so callers must check the value and not only the result type.
                APIResult.Success(responseDTO?.success ?: false)
            }

        } catch (exception: LocalizedDomainError) {
            // Domain errors resumed by the mapping above surface here and are returned as
            // APIResult.Error.
            ArloLog.w(arloAPIDataSource.getTAG(), "deleteUserAccount failed $exception")
            APIResult.Error(exception)
        } catch (exception: IOException) {
            // IOException also covers timeouts and unknown hosts; all become ConnectionError.
            exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            APIResult.Error(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError()))
        } catch (exception: JsonSyntaxException) {
            // Malformed error JSON becomes a ParsingError result.
            exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            APIResult.Error(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError()))
        }
    }

    /**
     * Clears the active user and the cached subscription plan; the cached features and the
     * SharedPreferences flags are left as they are.
     */
    fun clearCacheOnLogout() {
        setActiveUser(null)
        subscriptionPlanEntity = null
    }

    /**
     * Replaces the in-memory active user of this instance; no other state is touched.
     */
    fun setActiveUser(activeUser: UserEntity?) {
        this.activeUser = activeUser
    }

    /**
     * Mutates the active user's main family in place; it does nothing when there is no active user
     * or no main family.
     */
    fun updateActiveUserTrackingMode(trackingMode: TrackingModeType) {
        getActiveUser()?.mainFamily?.trackingMode = trackingMode
    }

    companion object {

        /**
         * lazy uses synchronized initialization by default, so concurrent first accesses build a
         * single repository. Building it reads the application context for SharedPreferences.
         */
        private val instanceDelegate = lazy { UserRepo() }

        /**
         * JvmName avoids a clash between this property's generated getInstance() getter and the
         * explicit getInstance() function below; both return the same lazily created object.
         */
        @get:JvmName("instanceValue")
        val instance by instanceDelegate

        /**
         * Static accessor for Java callers that reads the same lazy delegate as instance.
         */
        @JvmStatic
        fun getInstance() = instanceDelegate.value

        /**
         * Name of the private preferences file shared by all flags in this class.
         */
        private const val PREF_FILE_KEY = "com.lansalor.data.ARLO_PREFERENCE_FILE_KEY"

        /**
         * Key behind hasCompletedSetup.
         */
        const val USER_COMPLETED_SETUP = "user_has_completed_setup"
        /**
         * Key behind tokenNeedsUpdate; its value equals the literal written by deleteFCMToken and
         * updateDevicePushToken, so all three read and write the same preference.
         */
        const val FIREBASE_TOKEN_NEEDS_UPDATE = "firebase_token_needs_update"
        private const val HAS_ZEN_WARNINGS = "hasZenWarnings"
        private const val HAS_ZEN_ERRORS = "hasZenErrors"
    }
}
