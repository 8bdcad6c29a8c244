package com.lansalor.data.datasources.validation

import android.location.Location

/**
 * Validator for live user location updates.
 * If the location is valid, it will be sent to the server.
 */
class LiveLocationValidatorImpl : LocationValidator {
    private companion object {
        const val MIN_DURATION_BETWEEN_UPDATES_MS = 1_000
    }

    private var lastLocationTimestamp = 0L

    /**
     * Checks and validate if the given location is valid and can be called to the server.
     */
    override fun shouldSendLocation(location: Location): Boolean {
        // Accepts a location only when it is over 1,000 ms newer than the last accepted one; the
        // first always passes since the start is 0.
        val isValid = (location.time - lastLocationTimestamp) > MIN_DURATION_BETWEEN_UPDATES_MS
        if (isValid) lastLocationTimestamp = location.time

        return isValid
    }
}
