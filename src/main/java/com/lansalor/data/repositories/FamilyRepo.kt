package com.lansalor.data.repositories

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.CreateFamilyRequestDTO
import com.lansalor.data.datasources.models.family.FamilyInvitesDTO
import com.lansalor.data.datasources.models.family.FamilyMemberResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMembersLocationDTO
import com.lansalor.data.datasources.models.family.FamilyMembersTrackingSettingDTO
import com.lansalor.data.datasources.models.family.InviteFamilyMemberDTO
import com.lansalor.data.datasources.models.family.UserFamiliesDTO
import com.lansalor.data.datasources.models.family.UserInvitesDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK_201
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.SERVER_ERROR
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
import com.lansalor.data.datasources.remote.arlobackend.ArloSafeAPIDataSource
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.UserMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyEntity
import com.lansalor.domain.usecases.family.FamilyInviteeEntity
import com.lansalor.domain.usecases.family.FamilyMemberEntity
import com.lansalor.domain.usecases.family.FamilyMemberLocationEntity
import com.lansalor.domain.usecases.family.FamilyMemberPermissionEntity
import com.lansalor.domain.usecases.family.FamilyMembersTrackingSettingEntity
import com.lansalor.domain.usecases.family.UserInviteEntity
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
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * The class has no fields, so every method reads the provider, token and active user again on each
 * call. Only updateFamilyMemberPermission delegates its status handling to handleResponse. Every
 * other method repeats the same status and error-body rules inline, so a change to how responses
 * are classified has to be made in each method separately.
 */
class FamilyRepo : FamilyActions {

    /**
     * Builds an InviteFamilyMemberDTO from the contact and sends it for the given family. Returns
     * true only when the coroutine resumes normally and the body's success flag is true. Any
     * LocalizedDomainError ends in the outer catch and yields false, whether it came from the
     * status handling or was mapped from a transport or Gson exception by the inner catches. An
     * UNAUTHORIZED response that only posts the event produces neither true nor false until the
     * caller's coroutine is cancelled.
     */
    override suspend fun inviteFamilyMember(familyId: String, contactEntity: ContactEntity): Boolean {
        // The provider is read from its shared instance on every call; nothing from an earlier
        // call is reused.
        val authorizedArloAPIProvider = AuthorizedArloAPIProvider.instance
        val authorizedArloAPIDataSource = authorizedArloAPIProvider.getAuthorizedArloAPIDataSource()

        ArloLog.d(TAG,"invite family member")
        val firstName = contactEntity.firstName
        val lastName = contactEntity.lastName
        // A var because the country prefix may be prepended below; the contact entity itself is
        // not changed.
        var phone = contactEntity.phone

        // Numbers without a country prefix get the prefix "1"
        if (phone.length == NO_PREFIX_PHONE_LENGTH){
            // Example: the ten-character string 5551234567 becomes 15551234567. A string already
            // eleven characters long, or one with separators such as 555-123-4567 (twelve
            // characters), is sent unchanged, because only the string length is compared with
            // NO_PREFIX_PHONE_LENGTH.
            phone = "1$phone"
        }

        val admin = contactEntity.isAdmin
        // Null when the contact has no tracking mode; in that case the DTO is built with a null
        // tracking mode.
        val trackingMode = contactEntity.trackingMode?.statusName

        // The arguments are positional, so their order has to match the InviteFamilyMemberDTO
        // constructor: phone, first name, last name, admin flag, tracking mode.
        val inviteFamilyMemberDTO = InviteFamilyMemberDTO(phone, firstName, lastName, admin, trackingMode)

        return try {
            val arloAPIDataSource = authorizedArloAPIDataSource as RestDataSource
            val arloAPIResponseDTO: ArloAPIResponseDTO<*>? = try {
                ArloLog.d(arloAPIDataSource.TAG, "invoke endpoint")
                val authToken = AppArchitecture.getAuthToken()
                // Transport failures such as SocketTimeoutException or UnknownHostException are
                // raised by this endpoint call. Once it returns, the complete Response is in hand
                // and the block below only inspects it.
                val response = authorizedArloAPIDataSource.inviteFamilyMember(authToken, familyId, inviteFamilyMemberDTO)
                // The block runs at once on the response already received. Resuming inside it
                // therefore returns the body or throws the error immediately, without a real
                // suspension. A branch that resumes nothing leaves the coroutine suspended.
                // Because the continuation is cancellable, cancelling the caller then ends the
                // wait with a CancellationException.
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(response.TAG,"response get ${response.raw()}")
                    when (response.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(response.TAG,"successful response ${response.body()}")
                            // A success status with no body resumes with null, which the final
                            // success check turns into false.
                            continuation.resume(response.body())
                        }
                        SERVER_ERROR -> {
                            // Server errors log only the URL and status; the error body is not
                            // read in this branch.
                            val errorLog = "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(errorLog)
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            val gson = Gson()
                            // The error body is read once and parsed before the status is split,
                            // so the UNAUTHORIZED branch and the other-error branch share one DTO.
                            // Gson returns null when there is no body. Malformed JSON throws
                            // JsonSyntaxException out of the block, and the catch below maps it to
                            // ParsingError, even for an UNAUTHORIZED response.
                            val errorMessageDTO = gson.fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )
                            when (response.code()) {
                                UNAUTHORIZED -> {
                                    val errorLog =
                                        "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                                    FirebaseCrashlytics.getInstance().log(errorLog)
                                    // The active user is needed only to build the reset path that
                                    // the request URL is compared with. A missing user or user id
                                    // means the response is always handled as a session failure,
                                    // with the event posted.
                                    val user = UserRepo.instance.getActiveUser()
                                    val userId = user?.userId
                                    // Outside the account reset endpoint the continuation is not resumed
                                    if (user == null || userId == null){
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    } else {
                                        // A substring test on the encoded path. For an active user
                                        // id u1, any path containing hmsweb/user/u1/account/reset
                                        // matches, including one with a prefix in front of it. The
                                        // same path built with another user's id does not match.
                                        val response401toAccountReset = response.raw()
                                            .request
                                            .url
                                            .encodedPath
                                            .contains("hmsweb/user/${userId}/account/reset")
                                        if (response401toAccountReset){
                                            if (errorMessageDTO != null) {
                                                // The status here is already known to be
                                                // UNAUTHORIZED, so buildErrorKind always returns an
                                                // UnAuthorisedResponse carrying the code from the
                                                // error body, never an EndpointError.
                                                val errorKind = buildErrorKind(errorMessageDTO, response)
                                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                            } else {
                                                // A reset-path UNAUTHORIZED response without a
                                                // parseable body is still reported as an error, just
                                                // without a code.
                                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                            }
                                        } else {
                                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                                        }
                                    }
                                }
                                else -> {
                                    // This covers every status other than success, SERVER_ERROR
                                    // and UNAUTHORIZED. With a parseable body it becomes an
                                    // EndpointError built from that body's code and reason.
                                    if (errorMessageDTO != null) {
                                        val errorKind = buildErrorKind(errorMessageDTO, response)
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                    } else {
                                        // No body means no code, so unlike the branch above
                                        // nothing beyond the earlier log lines reaches
                                        // Crashlytics.
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")
                                        ))
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException and UnknownHostException are both IOException subclasses,
                // so they must be caught before the general IOException handler. All three map to
                // ConnectionError, and each logs the exception message only when it is non-null.
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // Kotlin's CancellationException is a subclass of IllegalStateException. Without
                // this rethrow, a cancelled call would be logged and turned into ParsingError
                // instead of cancelling the caller.
                if (e is CancellationException) throw e
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                // Gson's syntax errors are mapped to ParsingError, the same kind the
                // IllegalStateException handler produces.
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }
            // This return leaves the function from inside the try expression. It gives true only
            // for a non-null body whose success flag is true.
            return arloAPIResponseDTO?.success == true
        } catch (e: LocalizedDomainError) {
            // Server errors, connection errors and endpoint errors that carry a code all end here
            // as false, so callers cannot tell failure kinds apart from the return value.
            ArloLog.w(authorizedArloAPIDataSource.TAG,"inviteFamilyMember failed $e")
            false
        }
    }

    /**
     * Derives the error kind from a parsed error body. The code comes from data's error key, else
     * its code key, else the fallback 999999. The reason comes from reason, else message, else
     * null. An UNAUTHORIZED response gives UnAuthorisedResponse with the code; any other status
     * gives EndpointError with the code and reason. Example: data {code: E42, message: denied}
     * with a non-UNAUTHORIZED status gives EndpointError(E42, denied) plus one Crashlytics line.
     */
    private fun buildErrorKind(errorMessageDTO: ArloAPIResponseDTO<*>, response: Response<*>) : ArloAPIErrorKind{
        // The as? cast yields null when data is absent or not a map. Both lookups then fall to
        // their defaults: code 999999 and a null reason.
        val dataMap = errorMessageDTO.data as? LinkedTreeMap<*, *>
        // Whichever key is present wins, even when its value is not a string. Data {error: 12}
        // holds a number, so the as? String cast gives a null code rather than falling back to the
        // code key or to 999999.
        val errorCode =
            if (dataMap != null && dataMap.containsKey("error")) dataMap["error"] as? String
            else if (dataMap != null && dataMap.containsKey("code")) dataMap["code"] as? String
            else "999999"
        val reason =
            if (dataMap != null && dataMap.containsKey("reason")) dataMap["reason"] as? String
            else if (dataMap != null && dataMap.containsKey("message")) dataMap["message"] as? String
            else null
        // For UNAUTHORIZED the reason is dropped; only the code is kept on the error kind.
        val errorKind: ArloAPIErrorKind = if (response.code() == UNAUTHORIZED) {
            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
        } else {
            ArloAPIErrorKind.EndpointError(
                errorCode,
                reason ?: "Unknown endpoint error has occurred"
            )
        }
        // The line is logged only when a code was found. A present but non-string error or code
        // value therefore suppresses it, while the 999999 fallback is logged.
        if (errorCode != null) {
            val errorLog = "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = ${errorCode}, reason = $reason"
            FirebaseCrashlytics.getInstance().log(errorLog)
        }
        return errorKind
    }

    /**
     * Cancels a pending invite identified by family and phone. Unlike inviteFamilyMember, the
     * failure is captured as the value of the try expression instead of being rethrown. As a
     * result, result stays false for every error and is set only when the coroutine resumes
     * normally.
     */
    override suspend fun cancelFamilyMemberInvite(familyId: String, phone: String): Boolean {
        val familyMembersDataSource : ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(getTAG(this), "cancel family member invite")
        var result = false

        // The try evaluates to null on success or to the domain error from any catch; that value
        // is used only for the warning log.
        val error : LocalizedDomainError? = try {
            ArloLog.d(getTAG(familyMembersDataSource), "invoke endpoint")
            // The phone is sent exactly as given; no country prefix is added here, unlike in
            // inviteFamilyMember.
            val response = familyMembersDataSource.cancelFamilyMemberInvite(
                AppArchitecture.authToken,
                familyId, phone
            )
            // The type argument is spelled out because the resumed value is read as
            // ArloAPIResponseDTO<*>? below.
            val responseBody = suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(getTAG(response), "response get ${response.raw()}")
                when (response.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(getTAG(response), "successful response ${response.body()}")
                        continuation.resume(response.body())
                    }
                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance().log(
                            "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                        )
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }
                    else -> {
                        // Parsed for every status other than success and SERVER_ERROR, including
                        // UNAUTHORIZED responses that end up only posting the event.
                        val dto: ArloAPIResponseDTO<*>? =
                            Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().log(
                                "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                            )
                            // The let lambda yields Unit on both of its branches, so the trailing
                            // elvis posts the event only when there is no active user or no user
                            // id.
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                // A 401 from the account reset endpoint is reported as an error instead of a logout event
                                if (response.raw().request.url.encodedPath
                                        .contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    if (dto != null) {
                                        val data = dto.data as? LinkedTreeMap<*, *>
                                        // Example: with data {error: X1, code: Y2} the error key
                                        // wins and the code is X1. The code key is consulted only
                                        // when error is absent.
                                        val errorCode = if (data?.containsKey("error") == true) {
                                            data?.get("error") as? String
                                        } else if (data?.containsKey("code") == true) {
                                            data?.get("code") as? String
                                        } else {
                                            "999999"
                                        }
                                        val reason = if (data?.containsKey("reason") == true) {
                                            data?.get("reason") as? String
                                        } else if (data?.containsKey("message") == true) {
                                            data?.get("message") as? String
                                        } else {
                                            null
                                        }
                                        // This branch is only reached for an UNAUTHORIZED status,
                                        // so the test is always true here and kind is
                                        // UnAuthorisedResponse with the body's code.
                                        val kind = if (response.code() == UNAUTHORIZED) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode,
                                                reason ?: "Unknown endpoint error has occurred"
                                            )
                                        }
                                        // Logged only for a string code; a 999999 fallback is
                                        // logged too.
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance().log(
                                                "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                            )
                                        }
                                        // Once resumed with an exception, the error leaves
                                        // suspendCancellableCoroutine and is caught as
                                        // LocalizedDomainError at the bottom of this function.
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                    } else {
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                        )
                                    }
                                } else {
                                    // An UNAUTHORIZED response from any other path posts the event
                                    // and leaves the continuation unresumed, so this method
                                    // neither returns nor logs a failure until it is cancelled.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else if (dto != null) {
                            // Errors other than UNAUTHORIZED that have a parseable body use the
                            // same code and reason lookup as the reset branch above.
                            val data = dto.data as? LinkedTreeMap<*, *>
                            val errorCode = if (data?.containsKey("error") == true) {
                                data?.get("error") as? String
                            } else if (data?.containsKey("code") == true) {
                                data?.get("code") as? String
                            } else {
                                "999999"
                            }
                            val reason = if (data?.containsKey("reason") == true) {
                                data?.get("reason") as? String
                            } else if (data?.containsKey("message") == true) {
                                data?.get("message") as? String
                            } else {
                                null
                            }
                            // The UNAUTHORIZED case was handled in the branch above, so this test
                            // is always false here and kind is an EndpointError. Example: data
                            // {message: not found} gives EndpointError(999999, not found).
                            val kind = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance().log(
                                    "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                )
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                        } else {
                            // No parseable body: the error is built by naming only errorMessage,
                            // so the code parameter keeps its default.
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                )
                            )
                        }
                    }
                }
            }
            // Reached only when the coroutine resumed with a value; a null body counts as false.
            result = responseBody?.success ?: false
            // Null as the value of the try means no error occurred.
            null
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            // Rethrown so that cancelling the caller, including one still waiting on an unresumed
            // UNAUTHORIZED response, is not recorded as a ParsingError.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (remoteError: LocalizedDomainError) {
            // Errors the status handling resumed with arrive here unchanged and become the
            // captured error, without another Crashlytics line.
            remoteError
        }

        // Logging is the only effect of a captured error; the return value is still the false that
        // result started with.
        error?.let { ArloLog.w(getTAG(familyMembersDataSource), "cancelFamilyMemberInvite failed $it") }
        return result
    }

    /**
     * Sends the new permission for one member and reports success from the body's flag. Status
     * handling is delegated to handleResponse. Each caught exception is turned into a domain error
     * by responseException, which also logs the exception's message.
     */
    override suspend fun updateFamilyMemberPermission(
        familyId: String,
        memberId: String,
        memberPermission: FamilyMemberPermissionEntity
    ): Boolean {
        val authorizedArloAPIDataSource =
            AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        ArloLog.d(authorizedArloAPIDataSource.TAG, "update permissions for family member $memberPermission")
        // Holds the failure, if any; once set, it forces a false result whatever response
        // contains.
        var arloBlobResponse: LocalizedDomainError? = null
        // Stays null when an exception is caught or when the success body itself is null.
        var response: ArloAPIResponseDTO<*>? = null
        try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val authToken = AppArchitecture.getAuthToken()
            // handleResponse returns the body, throws the domain error it resumed with, or stays
            // suspended for an UNAUTHORIZED response outside the account reset path.
            response = authorizedArloAPIDataSource.updateFamilyMemberPermission(
                authToken,
                familyId,
                memberId,
                memberPermission
            ).handleResponse()
        } catch (exception: SocketTimeoutException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: UnknownHostException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: IllegalStateException) {
            // The cancellation check comes first so a cancelled call propagates instead of being
            // stored as a ParsingError.
            if (exception is CancellationException) throw exception
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ParsingError())
        } catch (exception: IOException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ConnectionError())
        } catch (exception: JsonSyntaxException) {
            arloBlobResponse = responseException(exception, ArloAPIErrorKind.ParsingError())
        } catch (exception: LocalizedDomainError) {
            // Caught last: errors thrown by handleResponse are kept as they were built and are not
            // logged a second time.
            arloBlobResponse = exception
        }

        // Any stored failure is logged as a warning and short-circuits to false.
        if (arloBlobResponse != null) {
            ArloLog.w(
                authorizedArloAPIDataSource.TAG,
                "updateFamilyMemberPermission failed $arloBlobResponse"
            )
            return false
        }
        // A null body or a success flag of false both give false.
        return response != null && response.success
    }

    /**
     * Shared by the handlers in updateFamilyMemberPermission. It logs the exception's localized
     * message when there is one and wraps the given kind. The original exception is not attached
     * to the returned error.
     */
    private fun responseException(
        error: Throwable,
        errorKind: ArloAPIErrorKind
    ): LocalizedDomainError.ArloAPIError {
        error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        return LocalizedDomainError.ArloAPIError(errorKind)
    }

    /**
     * Converts a Retrofit response into its body, or throws a domain error, using the same status
     * rules the other methods apply inline. As an extension on the response, it uses
     * this@handleResponse to name the response inside the coroutine block. The error code and
     * reason are computed once, before the UNAUTHORIZED split, and both branches share them.
     */
    private suspend fun Response<out ArloAPIResponseDTO<*>>.handleResponse(): ArloAPIResponseDTO<*>? =

        suspendCancellableCoroutine { continuation ->
            ArloLog.d(this@handleResponse.TAG, "response get ${this.raw()}")
            // code() and raw() here are the response's own members, reached through the extension
            // receiver.
            when (code()) {
                OK, OK_201 -> {
                    ArloLog.d(this@handleResponse.TAG, "successful response ${body()}")
                    continuation.resume(body())
                }
                SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance()
                        .log(
                            "Server error response: url= ${this.raw().request.url}, code= ${code()}"
                        )
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                }
                else -> {
                    // The error body stream is consumed here and is not read again in this
                    // function.
                    val errorBody = this.errorBody()?.string()
                    val responseObject =
                        Gson().fromJson(errorBody, ArloAPIResponseDTO::class.java)
                    // When responseObject is null, the ?. call makes the map null, which gives
                    // code 999999 and a null reason. Those values are only used on paths where
                    // responseObject is non-null.
                    val errorDataMap = responseObject?.data as? LinkedTreeMap<*, *>
                    // Example: data {error: E1, code: C2} gives E1; data {code: C2} gives C2; data
                    // {} or a non-map data gives 999999.
                    val errorCode: String? =
                        when {
                            (errorDataMap?.containsKey("error") == true) -> errorDataMap["error"] as? String
                            (errorDataMap?.containsKey("code") == true) -> errorDataMap["code"] as? String
                            else -> "999999"
                        }
                    val errorReason =
                        when {
                            (errorDataMap?.containsKey("reason") == true) -> errorDataMap["reason"] as? String
                            (errorDataMap?.containsKey("message") == true) -> errorDataMap["message"] as? String
                            else -> null
                        }
                    // Only this status consults the active user; every other error status goes
                    // straight to the error-kind branch below.
                    if (this.code() == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance()
                            .log(
                                "Unauthorized response: url= ${this.raw().request.url}, code= ${code()}"
                            )
                        // Read through UserRepo's getInstance() accessor, the same shared object
                        // the other methods reach through instance.
                        val user = UserRepo.getInstance().activeUser
                        val userId = user?.userId
                        if (user != null && userId != null) {
                            // True only when there is an active user id and the path contains that
                            // user's account reset segment. Only then does an UNAUTHORIZED
                            // response fail the call instead of posting the event.
                            val isDeleteRequest = this.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")
                            if (isDeleteRequest) {
                                if (responseObject != null) {
                                    // code() has already been checked to be UNAUTHORIZED, so the
                                    // else arm is never taken and errorKind is
                                    // UnAuthorisedResponse(errorCode).
                                    val errorKind =
                                        if (code() == UNAUTHORIZED)
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        else
                                            ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                    // Logged only when the code is a string, including the 999999
                                    // fallback.
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance()
                                            .log(
                                                "Error response: url= ${this.raw().request.url}, status = ${code()}, errorCode = $errorCode, reason = $errorReason"
                                            )
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Not resumed here; only the unauthorized event is posted.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // No active user or no user id: the event is posted and the
                            // continuation is left unresumed, as in the branch above.
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        }
                    } else {
                        if (responseObject != null) {
                            // Example: a non-UNAUTHORIZED status with data {code: C7, reason: bad
                            // id} gives EndpointError(C7, bad id) and one Crashlytics line. Data
                            // with none of the four keys gives EndpointError(999999, Unknown
                            // endpoint error has occurred).
                            val errorKind = ArloAPIErrorKind.EndpointError(errorCode, errorReason ?: "Unknown endpoint error has occurred")
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log(
                                        "Error response: url= ${this.raw().request.url}, status = ${code()}, errorCode = $errorCode, reason = $errorReason"
                                    )
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                        } else {
                            // No parseable body for a non-UNAUTHORIZED status: an EndpointError
                            // with a null code, and no extra log line.
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred"))
                            )
                        }
                    }
                }
            }
        }

    // Returns whether the backend reports a successful removal; any failure is logged and yields false.
    override suspend fun removeFamilyMember(familyId: String, memberId: String): Boolean {
        // Failure and result are kept in separate variables filled inside the try, so the checks
        // after it decide the return value without rethrowing.
        var removeFamilyMemberFailure: LocalizedDomainError? = null
        var removeFamilyMemberResult: ArloAPIResponseDTO<*>? = null
        val arloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(TAG, "remove family member")
        ArloLog.d(arloAPIDataSource.TAG, "remove family member $memberId")
        try {
            removeFamilyMemberResult = (arloAPIDataSource as RestDataSource).let {
                ArloLog.d(it.TAG, "invoke endpoint")
                val deleteFamilyMemberResponse = arloAPIDataSource.deleteFamilyMember(AppArchitecture.authToken, familyId, memberId)

                // The coroutine's result is the last expression of the let block, so it is what
                // removeFamilyMemberResult receives.
                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { cont ->
                    deleteFamilyMemberResponse.let {
                        ArloLog.d(it.TAG, "response get ${it.raw()}")
                        when (it.code()) {

                            // Success
                            OK, OK_201 -> {
                                ArloLog.d(it.TAG, "successful response ${it.body()}")
                                // A null body resumes with null, which the final check treats as
                                // failure.
                                cont.resume(it.body())
                            }
                            // Server error
                            SERVER_ERROR -> {
                                val url = it.raw().request.url
                                FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${it.code()}")
                                cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                            }
                            else -> {
                                val er = it.errorBody()?.string()
                                // Parsed before the UNAUTHORIZED check. A malformed body throws
                                // JsonSyntaxException here and becomes ParsingError even for an
                                // UNAUTHORIZED response.
                                val errorData = Gson().fromJson(er, ArloAPIResponseDTO::class.java)
                                if(it.code() == UNAUTHORIZED){
                                    val url = it.raw().request.url
                                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${it.code()}")

                                    // Only the active user's account reset endpoint reports its error here;
                                    // otherwise the unauthorized event is posted and the call is not resumed.
                                    val userId = UserRepo.instance.getActiveUser()?.userId
                                    // Example: with active user id u1, an UNAUTHORIZED response
                                    // whose path contains hmsweb/user/u1/account/reset goes on to
                                    // the error handling below. An UNAUTHORIZED response from any
                                    // other path, or one arriving with no active user, only posts
                                    // the event.
                                    if (userId == null || !it.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                        // Returning from the block without resuming means neither
                                        // the failure check nor the success check at the end runs
                                        // until cancellation ends the call.
                                        return@suspendCancellableCoroutine
                                    }
                                }

                                if (errorData == null) {
                                    if (it.code() == UNAUTHORIZED) {
                                        // return@let leaves the inner let lambda after resuming,
                                        // so the code-and-reason mapping below is skipped. An
                                        // UNAUTHORIZED response that gets this far always comes
                                        // from the reset path.
                                        return@let cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                    }
                                    // Non-UNAUTHORIZED statuses without a body fail with a null
                                    // code.
                                    return@let cont.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(null, "Unknown endpoint error has occurred")))
                                }

                                val errorObj = errorData.data as? LinkedTreeMap<*, *>
                                // A body whose data is not a map still reaches this point, with
                                // errorObj null, so the code falls back to 999999 rather than to
                                // null.
                                val code = when {
                                    errorObj != null && errorObj.containsKey("error") -> errorObj["error"] as? String
                                    errorObj != null && errorObj.containsKey("code") -> errorObj["code"] as? String
                                    else -> "999999"
                                }
                                val reason = when {
                                    errorObj != null && errorObj.containsKey("reason") -> errorObj["reason"] as? String
                                    errorObj != null && errorObj.containsKey("message") -> errorObj["message"] as? String
                                    else -> null
                                }

                                // Both reset-path UNAUTHORIZED responses and other statuses with a
                                // body reach here. Only on this path, and not in the null-body
                                // branch above, does an UNAUTHORIZED error carry a code.
                                val arloAPIErrorKind = if ((it.code() == UNAUTHORIZED)) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(code)
                                } else {
                                    ArloAPIErrorKind.EndpointError(code, reason ?: "Unknown endpoint error has occurred")
                                }

                                // The lambda parameter shadows the outer code with the same
                                // non-null string.
                                code?.let { code ->
                                    val url = it.raw().request.url
                                    FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = ${it.code()}, errorCode = $code, reason = $reason")
                                }

                                cont.resumeWithException(LocalizedDomainError.ArloAPIError(arloAPIErrorKind))
                            }
                        }
                    }
                }
            }
        } catch (socketTimeOutException: SocketTimeoutException) {
            socketTimeOutException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unknownHostException: UnknownHostException) {
            unknownHostException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalStateException: IllegalStateException) {
            if (illegalStateException is CancellationException) throw illegalStateException
            illegalStateException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ioException: IOException) {
            ioException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (jsonException: JsonSyntaxException) {
            jsonException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            removeFamilyMemberFailure = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (exception: LocalizedDomainError) {
            removeFamilyMemberFailure = exception
        }

        // Any recorded failure logs and returns false from inside let, before the success flag is
        // looked at.
        removeFamilyMemberFailure?.let { failure ->
            ArloLog.w(arloAPIDataSource.TAG, "removeFamilyMember failed $failure")
            return false
        }
        // A null result or a success flag of false both give false.
        return removeFamilyMemberResult?.success == true
    }

    /**
     * Asks the backend to remove the current user from the family and returns the body's success
     * flag. As in inviteFamilyMember, the inner catches rethrow mapped domain errors and the outer
     * catch turns every one of them into false.
     */
    override suspend fun leaveFamily(familyId: String): Boolean {
        val apiProvider = AuthorizedArloAPIProvider.instance
        val dataSource = apiProvider.authorizedArloAPIDataSource

        ArloLog.d(TAG, "leaving family $familyId")

        return try {
            val response = try {
                ArloLog.d(dataSource.TAG, "invoke endpoint")
                // Arguments are passed by name, so their order here does not depend on the data
                // source's parameter order.
                val httpResponse = dataSource.leaveFamily(authToken = AppArchitecture.authToken, familyId = familyId)

                // The local function declared first inside the block can resume the same
                // continuation, so both error paths below share its mapping.
                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    // Maps the "data" map of an error body to an error kind and fails the call with it
                    fun resumeWithEndpointError(errorDTO: ArloAPIResponseDTO<*>) {
                        // The cast to LinkedTreeMap<String, Any> checks only that data is a
                        // LinkedTreeMap. The type arguments are not checked at runtime, and a
                        // non-map value still gives null.
                        val data = errorDTO.data as? LinkedTreeMap<String, Any>
                        // The middle test is written as a negation: 999999 is chosen when data is
                        // null or has no code key. So data {code: Z9} gives Z9, and data {} gives
                        // 999999.
                        val errorCode: String? = if (data != null && data.containsKey("error")) {
                            data["error"] as? String
                        } else if (data == null || !data.containsKey("code")) {
                            "999999"
                        } else {
                            data["code"] as? String
                        }
                        // Reason precedence: reason, then message, then null, which becomes the
                        // generic message below for an EndpointError.
                        val reason: String? = if (data != null && data.containsKey("reason")) {
                            data["reason"] as? String
                        } else if (data != null && data.containsKey("message")) {
                            data["message"] as? String
                        } else {
                            null
                        }
                        // For a reset-path UNAUTHORIZED response this gives UnAuthorisedResponse
                        // with the code. Every other status that calls this function gets an
                        // EndpointError.
                        val kind: ArloAPIErrorKind = if (httpResponse.code() == UNAUTHORIZED) {
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        } else {
                            ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        }
                        // A null code, from a non-string error or code value, skips the
                        // Crashlytics line.
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${httpResponse.raw().request.url}, status = ${httpResponse.code()}, errorCode = $errorCode, reason = $reason"
                            )
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                    }

                    ArloLog.d(httpResponse.TAG, "response get ${httpResponse.raw()}")
                    when (httpResponse.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(httpResponse.TAG, "successful response ${httpResponse.body()}")
                            continuation.resume(httpResponse.body())
                        }
                        SERVER_ERROR -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${httpResponse.raw().request.url}, code= ${httpResponse.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            val errorDTO: ArloAPIResponseDTO<*>? =
                                Gson().fromJson(httpResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                            if (httpResponse.code() == UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${httpResponse.raw().request.url}, code= ${httpResponse.code()}"
                                )
                                // The let block returns Unit from both of its branches, so the
                                // elvis posts the event only when no active user id exists.
                                UserRepo.instance.activeUser?.userId?.let { userId ->
                                    if (httpResponse.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        if (errorDTO != null) {
                                            // Reset-path UNAUTHORIZED response with a body: the
                                            // error carries the body's code.
                                            resumeWithEndpointError(errorDTO)
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorDTO != null) {
                                // Other statuses with a body: the helper builds
                                // EndpointError(code, reason or the generic message).
                                resumeWithEndpointError(errorDTO)
                            } else {
                                // Without a body the code is left at its default and no
                                // Crashlytics line is written.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // Rethrows cancellation, including cancellation of a call left waiting after the
                // event was posted.
                if (e is CancellationException) throw e
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(
                    ArloAPIErrorKind.ParsingError(),
                )
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            // Logged after any normal resume, including a null body or a body whose success flag
            // is false, so this message alone does not confirm that the user left.
            ArloLog.d(dataSource.TAG, "user has leave the family $familyId")
            // True only for a non-null body whose success flag is true.
            response?.success == true
        } catch (e: LocalizedDomainError) {
            // Every domain error from the inner try ends here as false.
            ArloLog.w(dataSource.TAG, "leaveFamily failed $e")
            false
        }
    }

    /**
     * Loads the family's members and maps them through UserMapper. Any failure is logged and gives
     * an empty list, so an empty result cannot be told apart from a family with no members.
     */
    override suspend fun getFamilyMembers(familyId: String): List<FamilyMemberEntity> {

        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        try {
            // The inner try either yields the body or throws a domain error that the outer catch
            // converts.
            val response: ArloAPIResponseDTO<*>? = try {
                ArloLog.d(tag = authorizedArloAPIDataSource.TAG, msg = "invoke endpoint")
                val apiResponse =
                    authorizedArloAPIDataSource.getFamilyMembers(authToken = AppArchitecture.authToken,
                        familyId = familyId)
                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    ArloLog.d(tag = apiResponse.TAG, msg = "response get ${apiResponse.raw()}")
                    when (apiResponse.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(tag = apiResponse.TAG, msg = "successful response ${apiResponse.body()}")
                            continuation.resume(apiResponse.body())
                        }
                        SERVER_ERROR -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${apiResponse.raw().request.url}, code= ${apiResponse.code()}")
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            val errorBody = apiResponse.errorBody()
                            // The error body is read and parsed once, before
                            // resumeWithErrorResponse is defined, so the local function works only
                            // with the parsed DTO and the captured response.
                            val errorResponse: ArloAPIResponseDTO<*>? =
                                Gson().fromJson(errorBody?.string(), ArloAPIResponseDTO::class.java)

                            // Turns the parsed error body into a failed resume of the continuation
                            fun resumeWithErrorResponse() {
                                // With a body, the code and reason are read with the same
                                // precedence as the other methods: error or code or 999999, then
                                // reason or message or null.
                                if (errorResponse != null) {
                                    val data = errorResponse.data as? LinkedTreeMap<*, *>
                                    val errorCode = if (data != null && data.containsKey("error")) {
                                        data["error"] as? String
                                    } else if (data != null && data.containsKey("code")) {
                                        data["code"] as? String
                                    } else {
                                        "999999"
                                    }
                                    val reason = if (data != null && data.containsKey("reason")) {
                                        data["reason"] as? String
                                    } else if (data != null && data.containsKey("message")) {
                                        data["message"] as? String
                                    } else {
                                        null
                                    }
                                    // The status decides the kind. A reset-path UNAUTHORIZED
                                    // response carries the code; any other status carries the code
                                    // and reason.
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode,
                                            reason ?: "Unknown endpoint error has occurred")
                                    }
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().log(
                                            "Error response: url= ${apiResponse.raw().request.url}, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                } else {
                                    // Without a body the status still picks the kind: a reset-path
                                    // UNAUTHORIZED response gets UnAuthorisedResponse with no
                                    // code, other statuses get the generic EndpointError.
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse()
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                }
                            }

                            // Only this status consults the active user; all other error statuses
                            // go straight to resumeWithErrorResponse.
                            if (apiResponse.code() == UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${apiResponse.raw().request.url}, code= ${apiResponse.code()}")
                                // The let block yields Unit on both branches, so the elvis posts
                                // the event only when there is no active user id.
                                UserRepo.instance.activeUser?.userId?.let { userId ->
                                    if (apiResponse.raw().request.url.encodedPath.contains(
                                            "hmsweb/user/$userId/account/reset")) {
                                        resumeWithErrorResponse()
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else {
                                // Every other error status fails the call through the shared local
                                // function.
                                resumeWithErrorResponse()
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // The cancellation check precedes the ParsingError mapping so a cancelled
                // coroutine stays cancelled.
                if (e is CancellationException) throw e
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
            }

            ArloLog.d(tag = authorizedArloAPIDataSource.TAG, msg = "get family members $familyId")
            // Filled only from a successful response; it stays empty for a null body or null data.
            val familyMemberEntities = ArrayList<FamilyMemberEntity>()
            if (response != null) {
                // The body's data is cast to FamilyMemberResponseDTO?, so null data passes the
                // cast and leaves the list empty.
                val familyMemberResponseDTO = response.data as FamilyMemberResponseDTO?
                if (familyMemberResponseDTO != null) {
                    familyMemberEntities.addAll(UserMapper.convertFamilyMemberResponseDTOToFamilyMemberEntities(
                        familyMemberResponseDTO))
                }
            }
            return familyMemberEntities
        } catch (err: LocalizedDomainError) {
            ArloLog.w(tag = authorizedArloAPIDataSource.TAG, msg = "getFamilyMembers failed $err")
            // Any domain error returns an empty list instead of propagating.
            return emptyList()
        }
    }

    /**
     * Creates a family with the given name and returns the body's success flag. Statuses are
     * checked with an if/else chain rather than when. An UNAUTHORIZED response without an active
     * user leaves the coroutine block early, without resuming it.
     */
    override suspend fun createFamily(familyName: String): Boolean {
        val authorizedDataSource: ArloSafeAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()
        // The request DTO wraps only the family name and is also included in the debug log line.
        val requestDto = CreateFamilyRequestDTO(familyName)

        ArloLog.d(authorizedDataSource.TAG, "create family $requestDto")

        return try {
            val result = try {
                ArloLog.d(authorizedDataSource.TAG, "invoke endpoint")

                val authToken = AppArchitecture.getAuthToken()
                // The raw Response returned here is inspected synchronously inside the coroutine
                // block below.
                val familyResponse = authorizedDataSource.createFamily(authToken, requestDto)

                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    //Log Raw Response
                    ArloLog.d(familyResponse.TAG, "response get ${familyResponse.raw()}")

                    // Either success status resumes with the body, which may be null.
                    if (familyResponse.code() == OK || familyResponse.code() == OK_201) {
                        ArloLog.d(familyResponse.TAG, "successful response ${familyResponse.body()}")
                        continuation.resume(familyResponse.body())
                    }
                    else if (familyResponse.code() == SERVER_ERROR) {
                        val rawRequestUrl = familyResponse.raw().request.url
                        val responseCode = familyResponse.code()
                        val errorMsg = "Server error response: url= $rawRequestUrl, code= $responseCode"
                        FirebaseCrashlytics.getInstance().log(errorMsg)

                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(
                                ArloAPIErrorKind.ServerError()
                            )
                        )
                    }
                    else {
                        val parser = Gson()
                        // Named response but holding the parsed error body. It is null when no
                        // error body was sent, and malformed JSON throws JsonSyntaxException,
                        // which becomes ParsingError.
                        val response = parser.fromJson(familyResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (familyResponse.code() == UNAUTHORIZED) {
                            val rawRequestUrl = familyResponse.raw().request.url
                            val responseCode = familyResponse.code()
                            val errorMsg = "Unauthorized response: url= $rawRequestUrl, code= $responseCode"
                            FirebaseCrashlytics.getInstance().log(errorMsg)

                            val activeUser = UserRepo.instance.getActiveUser()
                            val activeUid = activeUser?.userId

                            // No active user or user id means there is no reset path to compare
                            // with, so the response is always treated as a session failure.
                            if (activeUser == null || activeUid == null) {
                                //No active user
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                                // Returns from the block with the continuation unresumed, so
                                // createFamily stays suspended until cancelled.
                                return@suspendCancellableCoroutine
                            }

                            // Example: with active user id u1, only paths containing
                            // hmsweb/user/u1/account/reset set this flag; any other path posts the
                            // event below.
                            val isResetRequest = familyResponse.raw().request.url.encodedPath.contains("hmsweb/user/$activeUid/account/reset")
                            if (!isResetRequest) {
                                //Not a reset password request
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            else {
                                if (response != null) {
                                    val responseMap = response.data as? LinkedTreeMap<String, Any?>
                                    // The same code precedence as elsewhere: error, then code,
                                    // then 999999.
                                    val errorCode = (if (responseMap?.containsKey("error") == true) {
                                        responseMap["error"] as? String
                                    }
                                    else if (responseMap?.containsKey("code") == true) {
                                        responseMap["code"] as? String
                                    }
                                    else { "999999" }) //Unknown Error Occurred

                                    // Here the reason falls back to get(message) directly, which
                                    // yields null both when message is absent and when it is not a
                                    // string. The outcome matches the containsKey checks used in
                                    // the other methods.
                                    val reason = if(responseMap?.containsKey("reason") == true) {
                                        responseMap["reason"] as? String
                                    }
                                    else {
                                        responseMap?.get("message") as? String
                                    }

                                    // Inside the reset branch the status is always UNAUTHORIZED,
                                    // so the kind is always UnAuthorisedResponse with the body's
                                    // code.
                                    val errorKind = if (familyResponse.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    }
                                    else {
                                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    }

                                    errorCode?.let {
                                        val rawRequestUrl = familyResponse.raw().request.url
                                        val responseCode = familyResponse.code()
                                        val errorMsg = "Error response: url= $rawRequestUrl, status = $responseCode, errorCode = $errorCode, reason = $reason"
                                        FirebaseCrashlytics.getInstance().log(errorMsg)
                                    }

                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKind)
                                    )
                                }
                                else {
                                    // Reset-path UNAUTHORIZED response without a parseable body:
                                    // no code is attached.
                                    val errorKind = ArloAPIErrorKind.UnAuthorisedResponse()
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKind)
                                    )
                                }
                            }
                        }
                        else if (response != null) {
                            // Non-UNAUTHORIZED errors with a body use the same lookups as the
                            // reset branch.
                            val responseMap = response.data as? LinkedTreeMap<String, Any?>
                            val errorCode = (if (responseMap?.containsKey("error") == true) {
                                responseMap["error"] as? String
                            }
                            else if (responseMap?.containsKey("code") == true) {
                                responseMap["code"] as? String
                            }
                            else { "999999" }) //Unknown Error Occurred

                            // Example: data {reason: taken, message: other} gives taken; data
                            // {message: other} gives other.
                            val reason = if(responseMap?.containsKey("reason") == true) {
                                responseMap["reason"] as? String
                            }
                            else {
                                responseMap?.get("message") as? String
                            }

                            // UNAUTHORIZED responses were handled in the branch above, so this
                            // test is always false and the kind is an EndpointError.
                            val errorKind = if (familyResponse.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            }
                            else {
                                ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                            }

                            errorCode?.let {
                                val rawRequestUrl = familyResponse.raw().request.url
                                val responseCode = familyResponse.code()
                                val errorMsg = "Error response: url= $rawRequestUrl, status = $responseCode, errorCode = $errorCode, reason = $reason"
                                FirebaseCrashlytics.getInstance().log(errorMsg)
                            }

                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(errorKind)
                            )
                        }
                        else {
                            // No body and not UNAUTHORIZED: an EndpointError with only the generic
                            // message.
                            val errorKind = ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(errorKind)
                            )
                        }
                    }
                }
            }
            catch (timeout: SocketTimeoutException) {
                timeout.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (connection: UnknownHostException) {
                connection.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (exception: IllegalStateException) {
                // Cancellation passes through; any other IllegalStateException becomes
                // ParsingError.
                if (exception is CancellationException) throw exception
                exception.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                throw error
            }
            catch (generic: IOException) {
                generic.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                throw error
            }
            catch (json: JsonSyntaxException) {
                json.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }

                val error = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                throw error
            }

            // The same result as result?.success == true: a null body or a false flag both return
            // false.
            if (result?.success == true) {
                true
            }
            else {
                false
            }
        }
        catch (apiEx: LocalizedDomainError) {
            // Each mapped domain error ends here as a warning and false.
            ArloLog.w(authorizedDataSource.TAG, "createFamily failed $apiEx")
            false
        }
    }

    /**
     * Loads the invites of the given user. A failed request is logged and yields an empty list.
     */
    override suspend fun getUserInvites(userId: String): List<UserInviteEntity> {
        // The user id selects the user whose invites are requested; the auth token is read
        // separately from AppArchitecture.
        val dataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(TAG, "get user invites $userId")
        try {
            val dto: ArloAPIResponseDTO<*>? = try {
                ArloLog.d(dataSource.TAG, "invoke endpoint")
                // The endpoint call returns the raw Response, and the status handling below
                // decides between body and error.
                val endpoint = dataSource.getUserInvites(AppArchitecture.getAuthToken(), userId)
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(endpoint.TAG, "response get ${endpoint.raw()}")
                    when (endpoint.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(endpoint.TAG, "successful response ${endpoint.body()}")
                            continuation.resume(endpoint.body())
                        }
                        SERVER_ERROR -> {
                            val url = endpoint.raw().request.url
                            FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${endpoint.code()}")
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            val json = endpoint.errorBody()?.string()
                            // Gson returns null when there is no error body. This value is then
                            // tested with is checks, which work as null checks because a non-null
                            // result is an ArloAPIResponseDTO.
                            val errorDTO = Gson().fromJson(json, ArloAPIResponseDTO::class.java)
                            if (endpoint.code() == UNAUTHORIZED) {
                                val url = endpoint.raw().request.url
                                FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${endpoint.code()}")
                                // Only the account reset call reports the 401 as an error; any other 401 raises the unauthorized event
                                UserRepo.instance.activeUser?.userId?.let { activeUserId ->
                                    if (endpoint.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                                        // True exactly when a body was parsed; otherwise the error
                                        // has no code.
                                        if (errorDTO is ArloAPIResponseDTO<*>) {
                                            val data = errorDTO.data as? LinkedTreeMap<*, *>
                                            val errorCode = if (data?.containsKey("error") == true) {
                                                data["error"] as? String
                                            } else if (data?.containsKey("code") == true) {
                                                data["code"] as? String
                                            } else {
                                                // Default error code when the reply gives none
                                                "999999"
                                            }

                                            val errorMessage = if (data?.containsKey("reason") == true) {
                                                data["reason"] as? String
                                            } else if (data?.containsKey("message") == true) {
                                                data["message"] as? String
                                            } else {
                                                null
                                            }

                                            // Reached only for a reset-path UNAUTHORIZED response,
                                            // so the kind is always UnAuthorisedResponse with the
                                            // code here.
                                            val error = if (endpoint.code() == UNAUTHORIZED) {
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            } else {
                                                ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                            }
                                            if (errorCode != null) {
                                                FirebaseCrashlytics.getInstance().log("Error response: url= ${endpoint.raw().request.url}, status = ${endpoint.code()}, errorCode = $errorCode, reason = $errorMessage")
                                            }
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                                        } else {
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                        }
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorDTO is ArloAPIResponseDTO<*>) {
                                // Errors other than UNAUTHORIZED with a body: the same lookups as
                                // the reset branch.
                                val data = errorDTO.data as? LinkedTreeMap<*, *>
                                val errorCode = if (data?.containsKey("error") == true) {
                                    data["error"] as? String
                                } else if (data?.containsKey("code") == true) {
                                    data["code"] as? String
                                } else {
                                    // Default error code when the reply gives none
                                    "999999"
                                }

                                val errorMessage = if (data?.containsKey("reason") == true) {
                                    data["reason"] as? String
                                } else if (data?.containsKey("message") == true) {
                                    data["message"] as? String
                                } else {
                                    null
                                }

                                // UNAUTHORIZED responses never reach this branch, so the kind is
                                // always EndpointError. Example: data {error: E5, reason: expired}
                                // gives EndpointError(E5, expired).
                                val error = if (endpoint.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, errorMessage ?: "Unknown endpoint error has occurred")
                                }
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${endpoint.raw().request.url}, status = ${endpoint.code()}, errorCode = $errorCode, reason = $errorMessage")
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                            } else {
                                // No parseable body and not UNAUTHORIZED: the generic
                                // EndpointError without a code.
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")))
                            }
                        }
                    }
                }
            } catch (cause: SocketTimeoutException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: UnknownHostException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: IllegalStateException) {
                // Cancellation is rethrown before the message is logged, so it leaves no
                // Crashlytics entry.
                if (cause is CancellationException) throw cause
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (cause: IOException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (cause: JsonSyntaxException) {
                cause.localizedMessage?.let { message ->
                    FirebaseCrashlytics.getInstance().log(message)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            // The body's data is cast to UserInvitesDTO?; a null body or null data gives an empty
            // list rather than an error.
            val userInviteEntities = mutableListOf<UserInviteEntity>()
            dto?.let { response ->
                (response.data as UserInvitesDTO?)?.let { userInviteEntities.addAll(UserMapper.convertUserInvitesDTOToUserInviteEntities(it)) }
            }
            return userInviteEntities
        } catch (cause: LocalizedDomainError) {
            ArloLog.w(dataSource.TAG, "getUserInvites failed $cause")
            // Any domain error, including a reset-path UNAUTHORIZED error, gives an empty list.
            return emptyList()
        }
    }

    override suspend fun getFamilyInvites(familyId: String): List<FamilyInviteeEntity> {
        // Fetches the pending invitees of a family. The local errorOf returns the error instead of
        // resuming, so each branch passes its result to resumeWithException itself.
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource()

        return try {
            val body = try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")

                val response = authorizedArloAPIDataSource.getFamilyInvites(AppArchitecture.authToken, familyId)

                // The type argument fixes the resumed value as ArloAPIResponseDTO<*>?, which body
                // holds after the try.
                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    ArloLog.d(response.TAG, "response get ${response.raw()}")

                    // The status is read once and compared against OK, OK_201, SERVER_ERROR and
                    // UNAUTHORIZED in turn.
                    val status = response.code()
                    if (status == OK || status == OK_201) {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        continuation.resume(response.body())
                    } else if (status == SERVER_ERROR) {
                        val url = response.raw().request.url
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= $url, code= $status")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    } else {
                        // Parsed before the UNAUTHORIZED check, so a malformed body raises
                        // JsonSyntaxException and becomes ParsingError even for an UNAUTHORIZED
                        // response.
                        val errorBody = Gson().fromJson(
                            response.errorBody()?.string(),
                            ArloAPIResponseDTO::class.java
                        )

                        // Builds the error from the error body; the fallback kind is used when there is no body
                        fun errorOf(fallback: ArloAPIErrorKind): LocalizedDomainError {
                            // With no parseable body the given fallback is wrapped and returned
                            // without a Crashlytics line.
                            if (errorBody == null) return LocalizedDomainError.ArloAPIError(fallback)
                            // The as? cast yields null for missing or non-map data, which gives
                            // code 999999 and a null reason.
                            val data: Map<*, *>? = errorBody.data as? LinkedTreeMap<*, *>
                            val errorCode =
                                when {
                                    data?.containsKey("error") == true -> data["error"] as? String
                                    data?.containsKey("code") == true -> data["code"] as? String
                                    else -> "999999" // domain error of unknown error
                                }
                            val reason =
                                when {
                                    data?.containsKey("reason") == true -> data["reason"] as? String
                                    data?.containsKey("message") == true -> data["message"] as? String
                                    else -> null
                                }
                            // With a body the status decides: UNAUTHORIZED gives
                            // UnAuthorisedResponse with the code, anything else gives
                            // EndpointError with the code and reason.
                            val errorKind: ArloAPIErrorKind =
                                if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                            errorCode?.let {
                                val url = response.raw().request.url
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $reason")
                            }
                            return LocalizedDomainError.ArloAPIError(errorKind)
                        }

                        // Only UNAUTHORIZED consults the active user; other error statuses fail
                        // directly below.
                        if (status == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${response.raw().request.url}, code= $status")
                            // check that the user wasn't deleted to prevent signOut user when its deleting
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                if (response.raw().request.url.encodedPath
                                        .contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    // For a reset-path UNAUTHORIZED response without a body the
                                    // fallback UnAuthorisedResponse is used. With a body, errorOf
                                    // returns UnAuthorisedResponse carrying the body's code.
                                    continuation.resumeWithException(
                                        errorOf(ArloAPIErrorKind.UnAuthorisedResponse())
                                    )
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            // Other statuses: with a body, an EndpointError built from it; without
                            // one, the generic EndpointError.
                            continuation.resumeWithException(
                                errorOf(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
                            )
                        }
                    }
                }
            } catch (error: SocketTimeoutException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: UnknownHostException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: IllegalStateException) {
                // A cancelled call is rethrown, not converted into a ParsingError.
                if (error is CancellationException) throw error
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (error: IOException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (error: JsonSyntaxException) {
                error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }

            ArloLog.d(authorizedArloAPIDataSource.TAG, "get family invites $familyId")
            // Stays empty for a null body or null data; the data is cast to FamilyInvitesDTO?.
            val familyInvitees = mutableListOf<FamilyInviteeEntity>()
            (body?.data as FamilyInvitesDTO?)?.let {
                familyInvitees.addAll(UserMapper.convertFamilyInviteDTOToFamilyInviteeEntities(it))
            }
            // The list is the value of the outer try expression and therefore the method's result.
            familyInvitees
        } catch (error: LocalizedDomainError) {
            ArloLog.w(authorizedArloAPIDataSource.TAG, "getFamilyInvites failed $error")
            // Any domain error gives an empty list.
            emptyList()
        }
    }

	override suspend fun acceptFamilyInvite(familyId: String, phoneNumber: String): Boolean {
        // Accepts an invite without a continuation: each error status throws directly, and the
        // try's value is either the body or the caught domain error. After the catches, an error
        // whose kind carries code 1015 still returns true; any other error, a null body or a false
        // success flag returns false.
        val authorizedDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // response is typed broadly because the try yields the body on success and a
        // LocalizedDomainError from every catch.
        val response = try {
            ArloLog.d(authorizedDataSource.getTAG(), "invoke endpoint")

            val authorization = AppArchitecture.authToken

            // The phone number is passed unchanged, with no prefixing.
            val res = authorizedDataSource.acceptInvite(
                authorization,
                familyId,
                phoneNumber
            )

            // A plain when on the status; no coroutine block is involved, so errors are raised
            // with throw.
            when (res.code()) {
                OK, OK_201 -> {
                    ArloLog.d(res.getTAG(), "successful response ${res.body()}")
                    val responseDTO: ArloAPIResponseDTO<*>? = res.body()
                    // The body, possibly null, becomes the value of the try.
                    responseDTO
                }
                SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance()
                        .log("Server error response: url= ${res.raw().request.url}, code= ${res.code()}")
                    // Thrown inside the try and caught by the first handler below, which makes it
                    // the value of the try instead of propagating it.
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                else -> {
                    val errorReadable = res.errorBody()?.string()
                    // Gson returns null when no error body was sent; malformed JSON throws
                    // JsonSyntaxException, which maps to ParsingError.
                    val errorSerializable: ArloAPIResponseDTO<*>? =
                        Gson().fromJson(errorReadable, ArloAPIResponseDTO::class.java)
                    if (res.code() == UNAUTHORIZED) { // HTTP 401 - Unauthorized
                        FirebaseCrashlytics.getInstance()
                            .log("Unauthorized response: url= ${res.raw().request.url}, code= ${res.code()}")
                        // forceLogout ends up true only when there is an active user id and the
                        // request path contains that user's account reset segment. When it is true
                        // the error is thrown; otherwise the event is posted.
                        var forceLogout = false
                        // A null user id leaves forceLogout false, so the event is posted.
                        val userId = UserRepo.instance.activeUser?.userId
                        if (userId != null) {
                            val currentUrl = res.raw().request.url
                            val accountPasswordPath = "hmsweb/user/$userId/account/reset"
                            if (currentUrl.encodedPath.contains(accountPasswordPath)) {
                                forceLogout = true
                            }
                        }
                        // Posting the event does not end this branch; control continues to
                        // awaitCancellation after the if.
                        if (!forceLogout) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            // The !is check is true only when Gson returned null.
                            if (errorSerializable !is ArloAPIResponseDTO<*>) {
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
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
                                // The status is already known to be UNAUTHORIZED, so the kind is
                                // built directly as UnAuthorisedResponse, without the status test
                                // used elsewhere, and the reason is only logged.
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
                        // Non-UNAUTHORIZED statuses without a parseable body fail with a null
                        // code.
                        if (errorSerializable !is ArloAPIResponseDTO<*>) {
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
                            // Example: data {code: 1015, message: sent} as JSON strings gives
                            // EndpointError(1015, sent), which the check after the catches turns
                            // into true.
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
           // Errors thrown by the status handling become the value of the try. This handler comes
           // first so they are not remapped by the handlers below.
           error
        } catch (error: SocketTimeoutException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: UnknownHostException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (error: IllegalStateException) {
            // awaitCancellation ends with a CancellationException, which this check rethrows so
            // that a cancelled call does not become a ParsingError.
            if (error is CancellationException) throw error
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }catch (error: IOException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        }catch (error: JsonSyntaxException) {
            error.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        // kind is read through an as? cast; if it is not an ArloAPIErrorKind the code is null and
        // the else branch returns false.
        if (response is LocalizedDomainError) {
            // The match needs the string 1015. A JSON number 1015 is read by Gson as a Double,
            // fails the as? String cast when the code is extracted, and leaves the code null, so
            // the call returns false. The same holds for a ServerError, which is built with no
            // code.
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

        // Reached only when the try produced a body, or null, rather than an error.
        if (response is ArloAPIResponseDTO<*>) {
            if (response.success) {
                return true
            }
        }

		// A null body or a success flag of false ends here.
		return false
	}

    override suspend fun rejectFamilyInvite(familyId: String, phoneNumber: String): Boolean {
        // Rejects an invite. Statuses are compared with the HttpURLConnection constants 200, 201,
        // 500 and 401, and errors are thrown directly. An UNAUTHORIZED response that only posts
        // the event falls through with dataResponse still null and returns false, instead of
        // staying suspended.
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // The outer try exists only to turn any domain error from the inner catches, or from the
        // status handling, into false.
        try {
            try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
                val authToken = AppArchitecture.getAuthToken()
                // The response is received in full here; everything below inspects it
                // synchronously.
                var response: Response<out ArloAPIResponseDTO<*>> =authorizedArloAPIDataSource.rejectInvite(authToken, familyId, phoneNumber)
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                // Set only by the success branch; every other path either throws or leaves it
                // null.
                var dataResponse: ArloAPIResponseDTO<*>? = null
                // 200 ,201 for success response
                when(response.code()){
                    // HTTP_OK and HTTP_CREATED are the standard constants 200 and 201.
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED ->{
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        dataResponse = response.body()
                    }
                    // 500 for server error response
                    HttpURLConnection.HTTP_INTERNAL_ERROR ->{
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url.toString()}, code= ${response.code()}")
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                    }
                    else ->{
                        val gson = Gson()
                        // Parsed before the 401 check, so a malformed error body raises
                        // JsonSyntaxException, and then ParsingError, even for a 401.
                        val json = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        // 401 for Unauthorized response
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request.url.toString()}, code= ${response.code()}")
                            // if current ongoing user is being deactivated, we should not raise Unauthorized-account event.
                            val currentUserId = UserRepo.instance.activeUser?.userId
                            // With no active user id there is no reset path to match, so the event
                            // is posted and the method returns false.
                            if (currentUserId == null) {
                                // No active user information, something went wrong
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else {
                                // Handle deactivate user response when currentUserId is available
                                // If current ongoing user is being deactivated, we should not raise Unauthorized-account event.
                                val isDeactivation = response.raw().request.url.encodedPath.contains("hmsweb/user/$currentUserId/account/reset")
                                // Example: with active user id u1, a 401 from a path containing
                                // hmsweb/user/u1/account/reset throws an error; a 401 from any
                                // other path posts the event.
                                if (isDeactivation) {
                                    // failWith never returns, so with a parsed body it throws
                                    // UnAuthorisedResponse carrying the body's code. The throw
                                    // below runs only when json is null.
                                    json?.let {
                                        failWith(response, it)
                                    }
                                    // Without an error body, fail as unauthorized
                                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                } else {
                                    // Normal Unauthorized response, raise the unauthorized event
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            }
                        } else {
                            // For other error statuses a parsed body is turned into an
                            // EndpointError by failWith; a missing body gives the generic
                            // EndpointError.
                            if (json != null)
                                failWith(response, json)
                            else{
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
                            }
                        }
                    }
                }
                // Returned from inside the inner try. It is true only for a 200 or 201 whose body
                // has success true; a posted 401 event leaves dataResponse null and gives false.
                return dataResponse?.success == true
            }catch (ex: SocketTimeoutException){
                ex.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            }catch (ex: UnknownHostException){
                ex.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            }catch (ex: IllegalStateException){
                // The cancellation check keeps a cancelled coroutine from being reported as a
                // ParsingError.
                if (ex is CancellationException) throw ex
                ex.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }catch (ex: IOException){
                ex.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            }catch (ex: JsonSyntaxException){
                ex.localizedMessage?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }
        }catch (e: LocalizedDomainError) {
            // Every domain error, including one built from a 401 on the reset path, ends as false.
            ArloLog.w(authorizedArloAPIDataSource.TAG, "rejectFamilyInvite failed $e")
            return false
        }
    }

    /**
     * Throws the domain error built from a parsed error body. Its Nothing return type tells the
     * compiler that code after a call is unreachable. A 401 gives UnAuthorisedResponse(code); any
     * other status gives EndpointError(code, reason or the generic message).
     */
    private fun failWith(response: Response<out ArloAPIResponseDTO<*>>, it: ArloAPIResponseDTO<*>): Nothing{
        // Builds the API error from the error body's data and fails with it
        val data = it.data as? LinkedTreeMap<String, Any>
        // Example: data {error: R3, message: gone} gives code R3 and reason gone; data without
        // error or code keys gives 999999.
        val code = when {
            data?.containsKey("error") == true -> data["error"] as? String
            data?.containsKey("code") == true -> data["code"] as? String
            else -> "999999"
        }
        // reason is used only for the EndpointError and the log line; a 401 error does not carry
        // it.
        val reason = when {
            data?.containsKey("reason") == true -> data["reason"] as? String
            data?.containsKey("message") == true -> data["message"] as? String
            else -> null
        }
        // HTTP_UNAUTHORIZED is 401, the same status rejectFamilyInvite tests before calling this.
        val error =  if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
            ArloAPIErrorKind.UnAuthorisedResponse(code)
        else
            ArloAPIErrorKind.EndpointError(errorCode = code, errorMessage = reason ?: "Unknown endpoint error has occurred")
        // A null code, from a non-string value under error or code, skips the Crashlytics line but
        // the error is still thrown.
        code?.let {
            FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url.toString()}, status = ${response.code()}, errorCode = $code, reason = $reason")
        }
        throw LocalizedDomainError.ArloAPIError(error)
    }

    override suspend fun getAllUserFamilies(): List<FamilyEntity> {
        // Lists the signed-in user's families. The error kind is computed up front for every
        // status other than success and SERVER_ERROR. resumeWithErrorResponse only logs and
        // resumes with that kind, and for an UNAUTHORIZED response outside the reset path the
        // precomputed kind is never used.
        val remoteDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        ArloLog.d(remoteDataSource.TAG, "get all families for the authenticated user")
        try {
            val jsonResponse = try {
                ArloLog.d(remoteDataSource.TAG, "invoke endpoint")
                val response = remoteDataSource.getAllUserFamilies(AppArchitecture.getAuthToken())
                // Typed with UserFamiliesDTO so the resumed body's data has that type when it is
                // read below.
                suspendCancellableCoroutine<ArloAPIResponseDTO<UserFamiliesDTO>?> { continuation ->
                    ArloLog.d(response.TAG, "response get ${response.raw()}")

                    when (response.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(response.TAG, "successful response ${response.body()}")
                            continuation.resume(response.body())
                        }

                        SERVER_ERROR -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                            )

                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }

                        else -> {
                            val gson = Gson()
                            // Parsed before the status split; Gson returns null when there is no
                            // error body.
                            val errorResponse = gson.fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )
                            // Null both when there is no body and when data is not a map.
                            val errorData = errorResponse?.data as? LinkedTreeMap<*, *>
                            // errorResponse == null is tested first, so a missing body gives a
                            // null code and suppresses the Crashlytics line, while a body with
                            // non-map data gives 999999.
                            val errorCode = when {
                                errorResponse == null -> null
                                errorData?.containsKey("error") == true -> errorData["error"] as? String
                                errorData?.containsKey("code") == true -> errorData["code"] as? String
                                else -> "999999"
                            }
                            // As with the code, a missing body gives a null reason before the key
                            // checks run.
                            val reason = when {
                                errorResponse == null -> null
                                errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                errorData?.containsKey("message") == true -> errorData["message"] as? String
                                else -> null
                            }
                            // Example: no body with UNAUTHORIZED gives UnAuthorisedResponse(); no
                            // body with any other status gives the generic EndpointError; a body
                            // with data {error: A1} and UNAUTHORIZED gives
                            // UnAuthorisedResponse(A1).
                            val errorKay = when {
                                errorResponse == null && response.code() == UNAUTHORIZED ->
                                    ArloAPIErrorKind.UnAuthorisedResponse()

                                errorResponse == null ->
                                    ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")

                                response.code() == UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(errorCode)

                                else -> ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }

                            // Captures errorCode, reason and the precomputed kind, so calling it
                            // resumes the continuation with exactly the error chosen above.
                            fun resumeWithErrorResponse() {
                                errorCode?.let { code ->
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $code, reason = $reason"
                                    )
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKay))
                            }

                            // Only UNAUTHORIZED consults the active user; every other status calls
                            // resumeWithErrorResponse directly.
                            if (response.code() == UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                                )
                                val user = UserRepo.instance.getActiveUser()
                                val userId = user?.userId
                                // Any one of the three conditions is enough to post the event: no
                                // user, no user id, or a path that is not the user's account reset
                                // path.
                                if (user == null ||
                                    userId == null ||
                                    !response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")
                                ) {
                                    // Handled app-wide through the event; this call is not resumed.
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                } else {
                                    resumeWithErrorResponse()
                                }
                            } else {
                                resumeWithErrorResponse()
                            }
                        }
                    }
                }
            } catch (exception: SocketTimeoutException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: UnknownHostException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: IllegalStateException) {
                // Cancellation is rethrown; other IllegalStateExceptions become ParsingError.
                if (exception is CancellationException) throw exception
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (exception: IOException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (exception: JsonSyntaxException) {
                exception.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }
            // The data is cast to UserFamiliesDTO?; a null body or null data leaves the list
            // empty.
            val userFamily = arrayListOf<FamilyEntity>()
            (jsonResponse?.data as UserFamiliesDTO?)?.also {
                userFamily.addAll(UserMapper.convertUserFamiliesDTOToFamilyEntity(it))
            }
            return userFamily
        } catch (exception: LocalizedDomainError) {
            ArloLog.w(remoteDataSource.TAG, "getAllUserFamilies failed $exception")
            // Any domain error gives an empty list.
            return listOf()
        }
    }

    /**
     * Fetches each family member's last known location. The response is typed with
     * FamilyMembersLocationDTO, so its data is handed to UserMapper without a cast.
     */
    override suspend fun getFamilyMembersLocation(familyId: String): List<FamilyMemberLocationEntity> {

        // get instance of authorized data source
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        return try {
            ArloLog.d(TAG, "get last know location for each family member")

            // The declared type fixes what suspendCancellableCoroutine resumes with, so the block
            // below needs no explicit type argument.
            val response: ArloAPIResponseDTO<FamilyMembersLocationDTO>? = try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")

                val endpointResponse = authorizedArloAPIDataSource.getFamilyMembersLocation(
                    AppArchitecture.authToken,
                    familyId
                )

                // Runs synchronously on the received response; only the UNAUTHORIZED branches that
                // post the event leave it unresumed.
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(endpointResponse.TAG, "response get ${endpointResponse.raw()}")
                    when (endpointResponse.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(endpointResponse.TAG, "successful response ${endpointResponse.body()}")
                            continuation.resume(endpointResponse.body())
                        }
                        SERVER_ERROR -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${endpointResponse.raw().request.url}, code= ${endpointResponse.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            // Gson returns null when there is no error body; malformed JSON throws
                            // and becomes ParsingError.
                            val errorResponse = Gson().fromJson(
                                endpointResponse.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )

                            // reads error code and reason from the error body and logs them
                            fun errorKindOf(dto: ArloAPIResponseDTO<*>): ArloAPIErrorKind {
                                // The as? cast yields null for missing or non-map data, which
                                // gives code 999999 and a null reason.
                                val data = dto.data as? LinkedTreeMap<*, *>
                                val errorCode = when {
                                    data != null && data.containsKey("error") -> data["error"] as? String
                                    data != null && data.containsKey("code") -> data["code"] as? String
                                    else -> "999999"
                                }
                                val reason = when {
                                    data != null && data.containsKey("reason") -> data["reason"] as? String
                                    data != null && data.containsKey("message") -> data["message"] as? String
                                    else -> null
                                }
                                // For a reset-path UNAUTHORIZED response the kind is
                                // UnAuthorisedResponse with the code; all other statuses that
                                // reach this function get EndpointError with the code and reason.
                                val kind: ArloAPIErrorKind = if (endpointResponse.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                                errorCode?.let {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${endpointResponse.raw().request.url}, status = ${endpointResponse.code()}, errorCode = $it, reason = $reason"
                                    )
                                }
                                return kind
                            }

                            if (endpointResponse.code() == UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${endpointResponse.raw().request.url}, code= ${endpointResponse.code()}"
                                )
                                // A missing active user or user id sends every UNAUTHORIZED
                                // response to the event branch.
                                val userId = UserRepo.instance.activeUser?.userId
                                if (userId != null) {
                                    // a 401 from the user's account reset endpoint is returned as an error,
                                    // any other 401 is broadcast as UnauthorizedResponseEvent
                                    if (endpointResponse.raw().request.url.encodedPath
                                            .contains("hmsweb/user/$userId/account/reset")
                                    ) {
                                        // The is check works as a null check on the parsed body.
                                        if (errorResponse is ArloAPIResponseDTO<*>) {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(errorKindOf(errorResponse))
                                            )
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } else {
                                // Other statuses with a body: errorKindOf gives
                                // EndpointError(code, reason or the generic message). Without a
                                // body: the generic EndpointError.
                                if (errorResponse is ArloAPIResponseDTO<*>) {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(errorKindOf(errorResponse))
                                    )
                                } else {
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // Cancellation propagates; other IllegalStateExceptions become ParsingError.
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

            val familyMembersLocationEntities = ArrayList<FamilyMemberLocationEntity>()

            // A null body and null data both return the empty list created above.
            response?.let { arloAPIResponse ->
                val familyMembersLocationDTO = arloAPIResponse.data
                if (familyMembersLocationDTO != null) {
                    val usersLocations =
                        UserMapper.convertFamilyMembersLocationDTOToFamilyMemberLocationEntities(
                            familyMembersLocationDTO
                        )

                    familyMembersLocationEntities.addAll(usersLocations)
                }
                familyMembersLocationEntities

            } ?: familyMembersLocationEntities

        } catch (err: LocalizedDomainError) {
            ArloLog.w(authorizedArloAPIDataSource.TAG, "getFamilyMembersLocation failed $err")
            // Any domain error gives an empty list.
            emptyList()
        }
    }

    /**
     * Sends a member's tracking mode as its status name and returns the body's success flag.
     */
    override suspend fun updateFamilyMembersTracking(
        familyId: String,
        memberId: String,
        familyMembersTrackingSettingEntity: FamilyMembersTrackingSettingEntity
    ): Boolean {
        val arlo = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource
        ArloLog.d(getTAG(), "update family member tracking")
        ArloLog.d(arlo.getTAG(), "update family member $memberId")
        // Only trackingMode.statusName is read from the entity to build the request body.
        val body = FamilyMembersTrackingSettingDTO(familyMembersTrackingSettingEntity.trackingMode.statusName)

        return try {
            val result = try {
                ArloLog.d(arlo.getTAG(), "invoke endpoint")
                // The endpoint call is where transport failures are raised; the block below only
                // inspects the returned response.
                val response = arlo.updateFamilyMemberTracking(AppArchitecture.getAuthToken(), familyId, memberId, body)
                suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                    ArloLog.d(response.getTAG(), "response get ${response.raw()}")
                    when (response.code()) {
                        OK, OK_201 -> {
                            ArloLog.d(response.getTAG(), "successful response ${response.body()}")
                            continuation.resume(response.body())
                        }
                        SERVER_ERROR -> {
                            FirebaseCrashlytics.getInstance().log(
                                "Server error response: url= ${response.raw().request.url}, code= ${response.code()}"
                            )
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                            )
                        }
                        else -> {
                            val gson = Gson()
                            // Gson returns null when no error body was sent; the is checks below
                            // therefore act as null checks.
                            val errorResponse: ArloAPIResponseDTO<*>? =
                                gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                            if (response.code() == UNAUTHORIZED) {
                                FirebaseCrashlytics.getInstance().log(
                                    "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                                )
                                // The let block returns Unit on both branches, so the elvis posts
                                // the event only when no active user id exists.
                                UserRepo.getInstance().activeUser?.userId?.let { userId ->
                                    if (response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        // A reset-path UNAUTHORIZED response with a parsed body
                                        // gets the body's code; without a body it gets
                                        // UnAuthorisedResponse with no code.
                                        if (errorResponse is ArloAPIResponseDTO<*>) {
                                            val data = errorResponse.data as? LinkedTreeMap<*, *>
                                            val errorCode: String? = if (data != null && data.containsKey("error")) {
                                                data["error"] as? String
                                            } else if (data != null && data.containsKey("code")) {
                                                data["code"] as? String
                                            } else {
                                                "999999"
                                            }
                                            val reason: String? = if (data != null && data.containsKey("reason")) {
                                                data["reason"] as? String
                                            } else if (data != null && data.containsKey("message")) {
                                                data["message"] as? String
                                            } else {
                                                null
                                            }
                                            // This runs only for a reset-path UNAUTHORIZED
                                            // response, so the kind is always
                                            // UnAuthorisedResponse(errorCode).
                                            val kind: ArloAPIErrorKind = if (response.code() == UNAUTHORIZED) {
                                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                            } else {
                                                ArloAPIErrorKind.EndpointError(
                                                    errorCode,
                                                    reason ?: "Unknown endpoint error has occurred"
                                                )
                                            }
                                            if (errorCode != null) {
                                                FirebaseCrashlytics.getInstance().log(
                                                    "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                                )
                                            }
                                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                        } else {
                                            continuation.resumeWithException(
                                                LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                            )
                                        }
                                    } else {
                                        // Outside the account reset flow only the event is posted
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    }
                                } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else if (errorResponse is ArloAPIResponseDTO<*>) {
                                val data = errorResponse.data as? LinkedTreeMap<*, *>
                                val errorCode: String? = if (data != null && data.containsKey("error")) {
                                    data["error"] as? String
                                } else if (data != null && data.containsKey("code")) {
                                    data["code"] as? String
                                } else {
                                    "999999"
                                }
                                val reason: String? = if (data != null && data.containsKey("reason")) {
                                    data["reason"] as? String
                                } else if (data != null && data.containsKey("message")) {
                                    data["message"] as? String
                                } else {
                                    null
                                }
                                // UNAUTHORIZED responses are handled in the branch above, so this
                                // always gives EndpointError. Example: data {code: T1} gives
                                // EndpointError(T1, Unknown endpoint error has occurred).
                                val kind: ArloAPIErrorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                }
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().log(
                                        "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $reason"
                                    )
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                            } else {
                                // No parseable body and not UNAUTHORIZED: the generic
                                // EndpointError with a default code.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                // Rethrows cancellation so the caller's coroutine is not turned into a
                // ParsingError.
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
            // True only for a non-null body whose success flag is true.
            result?.success == true
        } catch (e: LocalizedDomainError) {
            ArloLog.w(arlo.getTAG(), "updateFamilyMembersTracking failed $e")
            false
        }
    }

    /**
     * Holds the shared repository instance. It is created on first access, and Kotlin's lazy uses
     * synchronized initialization by default, so concurrent first accesses get the same object.
     */
    companion object {
        /**
         * The string length that inviteFamilyMember treats as lacking a country prefix; numbers of
         * this length get 1 prepended.
         */
        private const val NO_PREFIX_PHONE_LENGTH = 10

        /**
         * Kept as a separate delegate so both the property and getInstance() read the same lazy
         * value.
         */
        private val instanceDelegate = lazy { FamilyRepo() }

        /**
         * The JVM getter is renamed so it does not clash with the explicit getInstance() below.
         * Kotlin callers use instance and Java callers use getInstance(), and both return the same
         * object.
         */
        @get:JvmName("instanceValue")
        val instance: FamilyRepo by instanceDelegate

        /**
         * Gives Java callers a static accessor on the class; it returns the same object as
         * instance.
         */
        @JvmStatic
        fun getInstance(): FamilyRepo = instanceDelegate.value
    }
}
