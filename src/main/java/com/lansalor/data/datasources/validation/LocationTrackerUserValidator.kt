/*
 * Treats the user as valid only when user info comes back non-null for the id from userIdProvider,
 * and turns every thrown failure into false.
 */
package com.lansalor.data.datasources.validation

import com.lansalor.domain.architecture.safeRun
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.logger.ArloLog

/**
 * Validation for the location tracker service to validate the user light weight
 **/
class LocationTrackerUserValidator(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val userIdProvider: () -> String,
    private val onError: (Throwable) -> Unit
) {

    suspend fun isUserValid(): Boolean {
        return kotlin.runCatching {
            // Reading the id may throw, and runCatching catches that so the failure branch logs it
            // and the result becomes false.
            val user = getUserInfoUseCase.safeRun(userIdProvider.invoke(), onError)

            if (user != null) {
                ArloLog.d(TAG, "User is not null.")
                true
            } else {
                // Null passes through getOrNull to the elvis, so a missing user also yields false.
                null
            }
        }.onFailure {
            ArloLog.d(TAG, "AppArchitecture.userId is not initialized.")
        }.getOrNull() ?: false
    }

    companion object {
        val TAG: String = LocationTrackerUserValidator::class.java.simpleName
    }
}
