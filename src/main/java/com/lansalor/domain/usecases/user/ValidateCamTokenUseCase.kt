/*
 * Checks whether the shared account manager's stored access token is still valid and, if it is,
 * publishes the user's identity to the app-wide architecture state. The run method suspends on a
 * callback-based token check and turns each outcome into a Boolean. It returns true only when the
 * token is valid and the user-info interactor returns a non-null account. The user ID, token and
 * Android ID are set before resuming, so a caller that gets true can read them straight away.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.commonaccount.isAccessTokenValidCallback
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ValidateCamTokenUseCase(private val getUserInfoInteractor: GetUserInfoInteractor,
                              private val preferencesActions: PreferencesActions) :
    BaseUseCase<Unit, Boolean>() {

    override suspend fun run(params: Unit): Boolean = suspendCancellableCoroutine { cont ->

        val commonAccountManager = CommonAccountManager.getInstance()

        // An empty token skips the remote check and returns false at once.
        if (commonAccountManager.accessToken.isNotEmpty()) {

            commonAccountManager.isTokenValid(
                commonAccountManager.accessToken,
                object : isAccessTokenValidCallback {
                    override fun onError(errorMessage: String) {
                        ArloLog.d(TAG, "isAccessTokenValidCallback onError = $errorMessage")
                        // An error from the check is reported as an invalid token rather than
                        // thrown.
                        cont.resumeWithReason(false)
                    }

                    override fun isValid(isValid: Boolean) {
                        ArloLog.d(TAG, "isAccessTokenValidCallback: isValid = $isValid")
                        if (isValid) {
                            // The account lookup happens inside the validity callback, so the
                            // continuation stays suspended until it returns.
                            val account = getUserInfoInteractor.execute()
                            if (account != null) {
                                AppArchitecture.setUserID(account.id)
                                AppArchitecture.setAuthorizationToken(commonAccountManager.accessToken)
                                AppArchitecture.setAndroidID(preferencesActions.androidUUID)
                                cont.resumeWithReason(true)
                            } else {
                                cont.resumeWithReason(false)
                            }
                        } else {
                            cont.resumeWithReason(false)
                        }
                    }
                })
        } else {
            cont.resumeWithReason(false)
        }
    }

    /**
     * Resumes only while the continuation is active, which keeps a late or repeated callback from
     * resuming a cancelled or already-resumed continuation.
     */
    private fun CancellableContinuation<Boolean>.resumeWithReason(result: Boolean) {
        if (this.isActive) {
            this.resume(result)
        }
    }
}
