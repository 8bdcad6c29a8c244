package com.lansalor.commonaccount.util

import android.content.Context
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.singleton.PreferenceManager
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import syvania.PingID

/**
 * Logs in in the background with the credentials stored in the preferences,
 * completing the MFA flow with this device's factor when the account requires it
 */
class BackgroundLoginManager(context: Context) {
    /**
     * The work is launched on Main, so both callback methods run on the main thread.
     */
    private val managerScope = CoroutineScope(Dispatchers.Main)

    /**
     * The credentials are read once at construction, so later changes in the preferences are not
     * seen by this instance.
     */
    private val storedUsername: String? = PreferenceManager.getInstance(context).email

    private val storedPassword: String? = PreferenceManager.getInstance(context).userPassword

    /**
     * Authenticates with the stored credentials and validates the resulting token.
     * On success the token is passed to the callback
     * On failure or if the token is invalid it will be relayed as well
     */
    fun loginWithStoredCredentials(onLoginResult: BackgroundLoginCallback): Cancellable {
        val coroutineJob = managerScope.launch {
            // Checked first, so no request is sent when user info is missing or an MFA account has
            // no trusted device.
            if (!isAvailable()) {
                onLoginResult.onLoginFailed("Device is not trusted or no user credentials stored")
                return@launch
            }

            if (storedUsername.isNullOrBlank()) {
                onLoginResult.onLoginFailed("Device is not trusted or no user credentials stored")
                return@launch
            }

            if (storedPassword.isNullOrBlank()) {
                onLoginResult.onLoginFailed("Device is not trusted or no user credentials stored")
                return@launch
            }

            runCatching {
                val token = authenticate(storedUsername, storedPassword)
                // suspendCoroutine cannot be cancelled, so the request still resumes after a
                // cancel. This check stops the flow before validating a token nobody is waiting
                // for.
                ensureActive()

                // Only the failure matters here. The returned response is discarded, and a
                // non-success meta code ends the flow through onFailure.
                validateToken(token)
                // Repeated after validation so a cancel during that request suppresses
                // onLoginSuccess.
                ensureActive()

                token // the resulting value from the coroutine
            }.onSuccess {
                onLoginResult.onLoginSuccess(it)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    // Cancellation is swallowed so that a cancelled login never reaches either
                    // callback method. The kotlinx cancellation exceptions extend this class.
                    return@launch
                }

                onLoginResult.onLoginFailed(throwable.message)
            }
        }

        // Cancelling only cancels the job. No callback is delivered afterwards.
        return cancellableWith { coroutineJob.cancel() }
    }

    private suspend fun authenticate(username: String, password: String): String {
        val response = invokeSuspend<OneCloudResponse> { commonAccountManager, methodsCallback ->
            commonAccountManager.authMfaUsingOneCloud(username, password, methodsCallback)
        }
        val accessToken = response.data

        // The token counts as final unless mfa is present, authCompleted is explicitly false and
        // an mfaState is given. Any null among these falls through to the plain token.
        return if (accessToken.mfa != null &&
            accessToken.authCompleted != null &&
            !accessToken.authCompleted &&
            accessToken.mfaState != null
        ) {
            val mfaState = accessToken.mfaState
            val halfBakedTokenToCompleteAuth = accessToken.token

            if (mfaState.equals("ENABLED", ignoreCase = true) ||
                mfaState.equals("LIMITED", ignoreCase = true)
            ) {
                bakeToken(halfBakedTokenToCompleteAuth)
            } else {
                // For an MFA state other than ENABLED or LIMITED, the incomplete token is returned
                // unchanged and then goes to validation.
                halfBakedTokenToCompleteAuth
            }
        } else {
            accessToken.token // no further MFA step is needed
        }
    }

    private suspend fun bakeToken(halfBackedToken: String) = coroutineScope {
        val factorsListResponse = invokeSuspend<MfaResponse> { commonAccountManager, methodsCallback ->
            commonAccountManager.getFactorsMfaUsingOneCloud(halfBackedToken, methodsCallback)
        }
        ensureActive()

        // The payload is generated once and reused for both the factor-id and the start-auth
        // request.
        val payload: String = try {
            // device payload required by the following MFA requests
            PingID.getInstance().generatePayload()
        } catch (error: Exception) {
            // Wrapped so the failure carries the same exception type as the request failures.
            throw BackgroundLoginException(cause = error)
        }

        val factorIdResponse = invokeSuspend<MfaResponse> { commonAccountManager, methodsCallback ->
            commonAccountManager.getFactorIdMfaUsingOneCloud(
                halfBackedToken,
                "PUSH",
                payload,
                methodsCallback
            )
        }
        ensureActive()

        val factorId = factorIdResponse.data.factorId
        // Factor ids are compared ignoring case. If no listed factor matches this device's PUSH
        // factor, the device is reported as not trusted.
        val deviceFactor = factorsListResponse.data.items.firstOrNull {
            it.factorId.equals(factorId, true)
        } ?: throw BackgroundLoginException("Device is not trusted")

        val startAuthResponse = invokeSuspend<MfaResponse> { commonAccountManager, methodsCallback ->
            commonAccountManager.start2FAauthMfaUsingOneCloud(
                halfBackedToken,
                deviceFactor.factorId,
                payload,
                methodsCallback
            )
        }

        // A successful meta code is not enough here. The access token must also report completed
        // authentication.
        if (!startAuthResponse.data.accessToken.authCompleted) {
            throw BackgroundLoginException("Auth not completed")
        }

        startAuthResponse.data.accessToken.token // the resulting value from the coroutine
    }

    private suspend fun validateToken(token: String): OneCloudResponse {
        return invokeSuspend { commonAccountManager, methodsCallback ->
            commonAccountManager.validateTokenUsingOneCloud(token, methodsCallback)
        }
    }

    /**
     * Checks that user info exists and that MFA is off or the device is trusted
     */
    private fun isAvailable(): Boolean {
        CommonAccountManager.getInstance().userInfo.takeIf {
            // Null user info yields false. MFA being off makes device trust irrelevant.
            it != null && (!it.mfa || CommonAccountManager.getInstance().isDeviceTrusted)
        } ?: return false

        return true
    }

    private suspend fun <T : Any> invokeSuspend(block: (CommonAccountManager, RestController.MethodsCallback<T>) -> Unit): T {
        // The continuation must be resumed exactly once. Each callback method resumes it, so the
        // controller may invoke only one of them, and only once, per request.
        return suspendCoroutine { continuation ->
            val commonAccountManager = CommonAccountManager.getInstance()

            block(
                commonAccountManager,
                object : RestController.MethodsCallback<T> {
                    override fun failure(throwable: Throwable?) {
                        // The controller's throwable is kept as the cause, and its message becomes
                        // the failure reason.
                        continuation.resumeWithException(
                            BackgroundLoginException(
                                message = throwable?.message,
                                cause = throwable
                            )
                        )
                    }

                    override fun success(response: T?) {
                        if (response != null) {
                            if (isSuccess(response)) {
                                continuation.resume(response) // the resulting value from the coroutine
                            } else {
                                continuation.resumeWithException(BackgroundLoginException(getErrorMessageFor(response)))
                            }
                        } else {
                            // A null body is treated as a failure, so callers always get a
                            // non-null response.
                            continuation.resumeWithException(BackgroundLoginException("Response is null"))
                        }
                    }

                    override fun error(error: String?) {
                        continuation.resumeWithException(BackgroundLoginException(error))
                    }

                    /**
                     * Checks the metadata of the response and evaluate if it was success.
                     * Supports only [OneCloudResponse] or [MfaResponse]
                     *
                     * @param response the response to check
                     * @return true if it has a success meta code
                     */
                    private fun isSuccess(response: T): Boolean {
                        // For any other type, this throws inside the controller's success callback
                        // instead of resuming the continuation.
                        return when (response) {
                            is OneCloudResponse -> {
                                response.meta.code == Constants.SUCCESS_CODE
                            }

                            is MfaResponse -> {
                                response.meta.code == Constants.SUCCESS_CODE
                            }

                            else -> throw IllegalArgumentException(
                                "Response type not supported. ${response::class.simpleName}"
                            )
                        }
                    }

                    /**
                     * Gets the error message for the [response]
                     */
                    private fun getErrorMessageFor(response: T): String? {
                        return when (response) {
                            is OneCloudResponse -> {
                                response.meta.message
                            }

                            is MfaResponse -> {
                                response.meta.message
                            }

                            else -> throw IllegalArgumentException(
                                "Response type not supported. ${response::class.simpleName}"
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Manager callback used to report when login is completed
     */
    interface BackgroundLoginCallback {
        /**
         * Callback to be called if the login SUCCEEDED
         * @param accessToken the resulting access token
         */
        fun onLoginSuccess(accessToken: String)

        /**
         * Callback to be called if the login FAILED
         * @param reason the reason why login failed
         */
        fun onLoginFailed(reason: String?)
    }

    class BackgroundLoginException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
}
