/*
 * Wraps CamSdkTokenValidator for location tracking, putting a time limit on the suspending token
 * check.
 */
package com.lansalor.safe.utils.validation.location_tracker

import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import kotlinx.coroutines.withTimeoutOrNull

class LocationTrackerCamSdkTokenValidator(
    // 15 minutes
    private val suspensionTimeout: Long = 900000L
) {

    /**
     * The callback form has no timeout and no invalid branch.
     */
    fun checkTokenIsValid(doOnValid: () -> Unit) = CamSdkTokenValidator.checkTokenIsValid(doOnValid)

    /**
     * If the check does not finish within suspensionTimeout milliseconds, withTimeoutOrNull yields
     * null and the result becomes false.
     */
    suspend fun isTokenValid(): Boolean = withTimeoutOrNull(suspensionTimeout) {
        CamSdkTokenValidator.checkTokenIsValid()
    } ?: false
}
