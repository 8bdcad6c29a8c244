package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationRequestDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus

class GeofenceRepo : GeofenceActions {

    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first access still creates a
         * single instance.
         */
        val instance: GeofenceRepo by lazy { GeofenceRepo() }
    }

    override suspend fun configGeofenceNotifications(
        locationId: String,
        familyId: String,
        memberId: String,
        onEnter: Boolean,
        onLeave: Boolean
    ): Boolean {
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        val geofenceConfigurationRequestDTO = GeofenceConfigurationRequestDTO(onEnter, onLeave)

        ArloLog.d(authorizedArloAPIDataSource.TAG,
            "configure geofence notification for family member $memberId at location $locationId")

        return try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response = authorizedArloAPIDataSource
                .configureGeofenceNotifications(AppArchitecture.authToken,
                    locationId,
                    familyId,
                    memberId,
                    geofenceConfigurationRequestDTO)
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            val url = response.raw().request.url
            // Only 200 and 201 count as success. Any other 2xx status falls through to the error
            // handling below.
            if (response.code() == 200 || response.code() == 201) {
                ArloLog.d(response.TAG, "successful response ${response.body()}")
                // A missing body, or success not being true, gives false rather than an error.
                return response.body()?.success == true
            }
            if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${response.code()}")
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError())
            }
            val gson = Gson()
            // The error body can be read only once, so it is parsed here, before the 401 branch. A
            // missing body gives null, so errorResponse is null. Malformed JSON throws
            // JsonSyntaxException and is reported as ParsingError.
            val errorResponse = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${response.code()}")
                val userId = UserRepo.instance.activeUser?.userId
                // Only the account reset endpoint reports its error here; any other unauthorized
                // response is announced app-wide and the call stays suspended until cancelled.
                if (userId == null ||
                    !response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                    // awaitCancellation never returns, so for these 401s none of the error mapping
                    // below runs.
                    awaitCancellation()
                }
            }
            if (errorResponse != null) {
                val responseData = errorResponse.data as? LinkedTreeMap<*, *>
                // "error" takes precedence over "code". If the data is not a JSON object, or has
                // neither key, the code is "999999". A present but non-string value gives a null
                // code.
                val errorCode = when {
                    responseData?.containsKey("error") == true -> responseData["error"] as? String
                    responseData?.containsKey("code") == true -> responseData["code"] as? String
                    else -> "999999"
                }
                // "reason" takes precedence over "message". Without either, the fallback text
                // below is used for endpoint errors.
                val errorReason = when {
                    responseData?.containsKey("reason") == true -> responseData["reason"] as? String
                    responseData?.containsKey("message") == true -> responseData["message"] as? String
                    else -> null
                }
                val error = if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ArloAPIErrorKind.UnAuthorisedResponse(code = errorCode)
                } else {
                    ArloAPIErrorKind.EndpointError(code = errorCode, errorReason ?: "Unknown endpoint error has occurred") }
                // The log is skipped only when the code key held a non-string value.
                if (errorCode != null) {
                    FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                }
                throw LocalizedDomainError.ArloAPIError(kind = error)
            }
            // Only a 401 that reaches here unsuspended and has no parsable error body lands here,
            // so it carries no code.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.UnAuthorisedResponse())
            }
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred"))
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
    }

}
