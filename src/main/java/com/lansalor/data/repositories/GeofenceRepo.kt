package com.lansalor.data.repositories

import com.lansalor.domain.usecases.geofencing.GeofenceActions

/**
 * Implements GeofenceActions with no members of its own here.
 */
class GeofenceRepo : GeofenceActions {

    /**
     * lazy defaults to synchronized init, so threads share one instance.
     */
    companion object {
        // Shared instance, created on first access
        val instance: GeofenceRepo by lazy { GeofenceRepo() }
    }
}
