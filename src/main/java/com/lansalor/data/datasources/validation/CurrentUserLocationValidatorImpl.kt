package com.lansalor.data.datasources.validation

import android.location.Location

/**
 * Validator for current user location updates handling.
 * If the location is valid, it will be sent to the server.
 */
class CurrentUserLocationValidatorImpl : LocationValidator {
    private companion object {
        const val MIN_DURATION_BETWEEN_UPDATES_MS = 3_000
    }

    private var lastLocationTimestamp = 0L

    /**
     * Checks and validate if the given location is valid and can be called to the server.
     */
    override fun shouldSendLocation(location: Location): Boolean {
        // Only locations more than 3,000 ms after the last accepted one pass; e.g. last 10,000
        // accepts 13,001 but not 13,000.
        val isValid = (location.time - lastLocationTimestamp) > MIN_DURATION_BETWEEN_UPDATES_MS
        // Only accepted locations move the reference time, so rejected ones never delay the next
        // send.
        if (isValid) lastLocationTimestamp = location.time

        return isValid
    }
}
