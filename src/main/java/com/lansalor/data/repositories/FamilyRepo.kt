package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.family.InviteFamilyMemberDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.family.FamilyActions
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
import retrofit2.Response

class FamilyRepo : FamilyActions {

    companion object {
        private const val NO_PREFIX_PHONE_LENGTH = 10

        /**
         * Lazily created singleton; the class holds no mutable state, so sharing one instance
         * across callers is enough.
         */
        val instance: FamilyRepo by lazy { FamilyRepo() }
    }

    override suspend fun inviteFamilyMember(familyId: String, contactEntity: ContactEntity): Boolean {
        val authorizedArloAPIProvider = AuthorizedArloAPIProvider.instance
        val authorizedArloAPIDataSource = authorizedArloAPIProvider.getAuthorizedArloAPIDataSource()

        ArloLog.d(TAG,"invite family member")
        val firstName = contactEntity.firstName
        val lastName = contactEntity.lastName
        var phone = contactEntity.phone

        // Numbers without a country prefix get the prefix "1"
        if (phone.length == NO_PREFIX_PHONE_LENGTH){
            phone = "1$phone"
        }

        val admin = contactEntity.isAdmin
        val trackingMode = contactEntity.trackingMode?.statusName

        val inviteFamilyMemberDTO = InviteFamilyMemberDTO(phone, firstName, lastName, admin, trackingMode)

        return try {
            // Throws ClassCastException outside the LocalizedDomainError catch if the data source
            // is not a RestDataSource.
            val arloAPIDataSource = authorizedArloAPIDataSource as RestDataSource
            val arloAPIResponseDTO: ArloAPIResponseDTO? = try {
                ArloLog.d(arloAPIDataSource.TAG, "invoke endpoint")
                val authToken = AppArchitecture.getAuthToken()
                val response = authorizedArloAPIDataSource.inviteFamilyMember(authToken, familyId, inviteFamilyMemberDTO)
                // The response is already complete here; the suspension only converts the status
                // code into a value or an exception for the catch blocks below.
                suspendCancellableCoroutine { continuation ->
                    ArloLog.d(response.TAG,"response get ${response.raw()}")
                    when (response.code()) {
                        200, 201 -> {
                            ArloLog.d(response.TAG,"successful response ${response.body()}")
                            continuation.resume(response.body())
                        }
                        500 -> {
                            val errorLog = "Server error response: url= ${response.raw().request().url()}, code= ${response.code()}"
                            FirebaseCrashlytics.getInstance().log(errorLog)
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                        }
                        else -> {
                            val gson = Gson()
                            // A null or empty error body makes Gson return null, which falls
                            // through to the generic error branches below; malformed JSON throws
                            // JsonSyntaxException and becomes a ParsingError.
                            val errorMessageDTO = gson.fromJson(
                                response.errorBody()?.string(),
                                ArloAPIResponseDTO::class.java
                            )
                            when (response.code()) {
                                401 -> {
                                    val errorLog =
                                        "Unauthorized response: url= ${response.raw().request().url()}, code= ${response.code()}"
                                    FirebaseCrashlytics.getInstance().log(errorLog)
                                    val user = UserRepo.instance.getActiveUser()
                                    val userId = user?.userId
                                    // Outside the account reset endpoint the continuation is not resumed
                                    if (user == null || userId == null){
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                    } else {
                                        val response401toAccountReset = response.raw()
                                            .request()
                                            .url()
                                            .encodedPath()
                                            .contains("hmsweb/user/${userId}/account/reset")
                                        if (response401toAccountReset){
                                            if (errorMessageDTO != null) {
                                                val errorKind = buildErrorKind(errorMessageDTO, response)
                                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                            } else {
                                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                            }
                                        } else {
                                            // Any 401 outside the account reset path also leaves
                                            // the continuation unresumed; callers must not rely on
                                            // this function returning after a session-level 401.
                                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                                        }
                                    }
                                }
                                else -> {
                                    if (errorMessageDTO != null) {
                                        val errorKind = buildErrorKind(errorMessageDTO, response)
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(errorKind))
                                    } else {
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
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: UnknownHostException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: IllegalStateException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            } catch (e: IOException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
            } catch (e: JsonSyntaxException) {
                e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
            }
            // Only an explicit success flag counts; a 2xx with an empty body or success absent
            // returns false.
            return arloAPIResponseDTO?.success == true
        } catch (e: LocalizedDomainError) {
            ArloLog.w(authorizedArloAPIDataSource.TAG,"inviteFamilyMember failed $e")
            false
        }
    }

    private fun buildErrorKind(errorMessageDTO: ArloAPIResponseDTO, response: Response<*>) : ArloAPIErrorKind{
        val dataMap = errorMessageDTO.data as? LinkedTreeMap<*, *>
        // "error" wins over "code". If the chosen key holds a non-string value the result is null,
        // not the "999999" fallback, which is used only when neither key is present or data is not
        // a map.
        val errorCode =
            if (dataMap != null && dataMap.containsKey("error")) dataMap["error"] as? String
            else if (dataMap != null && dataMap.containsKey("code")) dataMap["code"] as? String
            else "999999"
        val reason =
            if (dataMap != null && dataMap.containsKey("reason")) dataMap["reason"] as? String
            else if (dataMap != null && dataMap.containsKey("message")) dataMap["message"] as? String
            else null
        // A 401 keeps the extracted code but drops the reason; any other status becomes an
        // EndpointError with a default message when reason is missing.
        val errorKind: ArloAPIErrorKind = if (response.code() == 401) {
            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
        } else {
            ArloAPIErrorKind.EndpointError(
                errorCode,
                reason ?: "Unknown endpoint error has occurred"
            )
        }
        // Nothing is logged when errorCode is null, which happens only for a non-string "error" or
        // "code" value.
        if (errorCode != null) {
            val errorLog = "Error response: url= ${response.raw().request().url()}, status = ${response.code()}, errorCode = ${errorCode}, reason = $reason"
            FirebaseCrashlytics.getInstance().log(errorLog)
        }
        return errorKind
    }

}
