@file:JvmName("ArloSafeAPIDataSourceKt")

package com.lansalor.data.datasources.remote.arlobackend

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.logger.ArloLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import kotlinx.coroutines.awaitCancellation
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Runs one backend call and returns its envelope (null when a 200/201 has no body), or throws the
 * domain error its answer stands for: 500 is a server error, any other failure code an endpoint
 * error with the body's data.error|code and data.reason|message, a lost connection a connection
 * error, an unreadable body a parsing error. A 401 ends the session: it posts
 * UnauthorizedResponseEvent and the call never returns, except on the account reset path (a wrong
 * password), where it is thrown.
 */
suspend fun <T> ArloSafeAPIDataSource.invoke(
    request: suspend ArloSafeAPIDataSource.() -> Response<ArloAPIResponseDTO<T>>
): ArloAPIResponseDTO<T>? {
    // Only IOException and JsonSyntaxException are turned into domain errors here. The
    // CancellationException from awaitCancellation below passes through, and so does any other
    // exception.
    try {
        val response = request()
        val url = response.raw().request.url
        ArloLog.d("ArloSafeAPIDataSource", "response $url ${response.code()}")
        when (response.code()) {
            // A 200 or 201 gives back whatever body Retrofit parsed, which may be null. Other
            // success codes fall through to the error path.
            ArloAPIResponseConstants.OK, ArloAPIResponseConstants.OK_201 -> return response.body()
            ArloAPIResponseConstants.SERVER_ERROR -> {
                FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${response.code()}")
                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
            }
        }
        // Gson returns null for a null body. A body that is not JSON throws JsonSyntaxException,
        // which becomes a parsing error below. This also applies to a 401, because the body is
        // parsed before the 401 check.
        val error = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
            ?.data as? LinkedTreeMap<*, *>
        // "error" wins over "code". A missing or non-string value falls back to the default code.
        val code = (error?.get("error") ?: error?.get("code")) as? String
            ?: ArloAPIResponseConstants.DEFAULT_UNKNOWN_ERROR_CODE
        val reason = (error?.get("reason") ?: error?.get("message")) as? String
        if (response.code() == ArloAPIResponseConstants.UNAUTHORIZED) {
            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${response.code()}")
            val userId = UserRepo.instance.activeUser?.userId
            // With no active user, every 401 ends the session. Only the active user's own reset
            // path is thrown back to the caller.
            if (userId == null || !url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                EventBus.getDefault().post(UnauthorizedResponseEvent())
                // This suspends until the coroutine is cancelled, so the caller never gets a
                // result or an error for this call.
                awaitCancellation()
            }
        }
        FirebaseCrashlytics.getInstance()
            .log("Error response: url= $url, status = ${response.code()}, errorCode = $code, reason = $reason")
        throw LocalizedDomainError.ArloAPIError(
            if (response.code() == ArloAPIResponseConstants.UNAUTHORIZED) ArloAPIErrorKind.UnAuthorisedResponse(code)
            else ArloAPIErrorKind.EndpointError(code, reason ?: ArloAPIResponseConstants.DEFAULT_UNKNOWN_ERROR_REASON)
        )
    } catch (e: IOException) {
        // The message can be null, so it is logged only when present.
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
    } catch (e: JsonSyntaxException) {
        e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
    }
}
