package com.lansalor.data.datasources.validation

import android.location.Location

/**
 * Validator for location updates handling. A location is sent only if it is valid.
 */
interface LocationValidator {
    /**
     * Checks and validate if the given location is valid and can be called to the server.
     */
    fun shouldSendLocation(location: Location): Boolean
}
