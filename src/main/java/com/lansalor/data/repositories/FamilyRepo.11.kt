package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class FamilyRepo : FamilyActions {

    companion object {
        val instance: FamilyRepo
            get() = instanceDelegate.value

    }

    override suspend fun rejectFamilyInvite(familyId: String, phoneNumber: String): Boolean {
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        try {
            try {
                ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
                val authToken = AppArchitecture.getAuthToken()
                var response: Response<ArloAPIResponseDTO> =authorizedArloAPIDataSource.rejectInvite(authToken, familyId, phoneNumber)
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                var dataResponse: ArloAPIResponseDTO? = null
                // 200 ,201 for success response
                when(response.code()){
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED ->{
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        dataResponse = response.body()
                    }
                    // 500 for server error response
                    HttpURLConnection.HTTP_INTERNAL_ERROR ->{
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request().url().toString()}, code= ${response.code()}")
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                    }
                    else ->{
                        val gson = Gson()
                        // A missing error body gives null, which Gson turns into a null result
                        // rather than an exception; a body that is not valid JSON throws
                        // JsonSyntaxException, caught below.
                        val json = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        // 401 for Unauthorized response
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${response.raw().request().url().toString()}, code= ${response.code()}")
                            // if current ongoing user is being deactivated, we should not raise Unauthorized-account event.
                            val currentUserId = UserRepo.instance.activeUser?.userId
                            if (currentUserId == null) {
                                // No active user information, something went wrong
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            } else {
                                // Handle deactivate user response when currentUserId is available
                                // If current ongoing user is being deactivated, we should not raise Unauthorized-account event.
                                val isDeactivation = response.raw().request().url().encodedPath().contains("hmsweb/user/$currentUserId/account/reset")
                                // Matching is a substring test on the encoded path, so any path
                                // that contains this segment counts as a deactivation.
                                if (isDeactivation) {
                                    // failWith never returns, so the throw after this block runs
                                    // only when the error body did not parse.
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
                            if (json != null)
                                failWith(response, json)
                            else{
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(reason = "Unknown endpoint error has occurred"))
                            }
                        }
                    }
                }
                // Only a 200 or 201 assigns dataResponse; a 401 that posts
                // UnauthorizedResponseEvent falls through with it still null, so the method
                // returns false instead of throwing.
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
            // Every mapped failure, including the ones thrown by failWith, ends here, so callers
            // only ever see false; exceptions not caught below, such as a RuntimeException other
            // than IllegalStateException, still escape.
            ArloLog.w(authorizedArloAPIDataSource.TAG, "rejectFamilyInvite failed $e")
            return false
        }
    }

    /**
     * Never returns normally: it always throws an ArloAPIError built from the body's data map, or
     * from defaults when data is not a LinkedTreeMap.
     */
    private fun failWith(response: Response<ArloAPIResponseDTO>, it: ArloAPIResponseDTO): Nothing{
        // Builds the API error from the error body's data and fails with it
        val data = it.data as? LinkedTreeMap<String, Any>
        // "error" wins over "code"; when neither key exists the fallback is 999999. A present key
        // holding a non-string gives null, which also skips the Crashlytics log below.
        val code = when {
            data?.containsKey("error") == true -> data["error"] as? String
            data?.containsKey("code") == true -> data["code"] as? String
            else -> "999999"
        }
        // "reason" wins over "message"; with neither, an EndpointError falls back to the generic
        // reason text.
        val reason = when {
            data?.containsKey("reason") == true -> data["reason"] as? String
            data?.containsKey("message") == true -> data["message"] as? String
            else -> null
        }
        // A 401 keeps the unauthorized kind and carries only the code; any other status becomes an
        // EndpointError with both code and reason.
        val error =  if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
            ArloAPIErrorKind.UnAuthorisedResponse(code)
        else
            ArloAPIErrorKind.EndpointError(errorCode = code, reason = reason ?: "Unknown endpoint error has occurred")
        code?.let {
            FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request().url().toString()}, status = ${response.code()}, errorCode = $code, reason = $reason")
        }
        throw LocalizedDomainError.ArloAPIError(error)
    }

}
