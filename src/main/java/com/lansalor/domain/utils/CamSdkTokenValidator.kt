/*
 * Checks the Cam SDK token by running a new ValidateCamTokenUseCase on each call. It offers a
 * callback form that runs in the background and a suspending form that returns the result
 * directly.
 */
package com.lansalor.domain.utils

import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.plus

class CamSdkTokenValidator(private val preferencesActions: PreferencesActions) {

    /**
     * Only onValid is reported here; an invalid token or a failed check calls the empty lambda.
     */
    fun checkTokenIsValid(onValid: () -> Unit) {
        checkTokenIsValid(onValid, {})
    }

    fun checkTokenIsValid(onValid: () -> Unit, onInvalid: () -> Unit = {}) {
        // Runs on GlobalScope with a SupervisorJob, so the check is not bound to the caller's
        // lifecycle. A use-case error counts as an invalid token.
        useCaseRunner(GlobalScope + SupervisorJob(),
                { ValidateCamTokenUseCaseFactory.create(preferencesActions)() },
                onSuccess = { isTokenValid ->
                    if (isTokenValid) {
                        onValid()
                    }
                    else {
                        onInvalid()
                    }
                },
                onError = { onInvalid() })
    }

    suspend fun checkTokenIsValid(): Boolean {
        return coroutineScope {
            // Passes true, unlike the callback form, which calls the use case with no argument.
            // Any exception reaches the caller.
            ValidateCamTokenUseCaseFactory.create(preferencesActions)(true)
        }
    }

}
