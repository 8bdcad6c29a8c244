/*
 * Forwards token checks to the domain CamSdkTokenValidator, building a new one from the shared
 * PreferencesRepo instance on every call. Three overloads offer a callback form, a callback form
 * with an invalid branch, and a suspending form.
 */
package com.lansalor.safe.utils.validation

import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.utils.CamSdkTokenValidator as DomainCamSdkTokenValidator

object CamSdkTokenValidator {
    fun checkTokenIsValid(onValid: () -> Unit) {
        with(DomainCamSdkTokenValidator(PreferencesRepo.getInstance())) {
            checkTokenIsValid(onValid)
        }
    }

    fun checkTokenIsValid(onValid: () -> Unit, onInvalid: () -> Unit = {}) {
        with(DomainCamSdkTokenValidator(PreferencesRepo.getInstance())) {
            checkTokenIsValid(onValid, onInvalid)
        }
    }

    /**
     * Suspends until the domain check finishes and returns its Boolean result.
     */
    suspend fun checkTokenIsValid(): Boolean {
        return DomainCamSdkTokenValidator(PreferencesRepo.getInstance()).checkTokenIsValid()
    }
}
