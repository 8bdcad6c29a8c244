package com.gallevo.sdk.manager

/**
 * Geofence transitions the SDK monitors; the value is the one stored with a geofence breach.
 */
enum class GeofenceTransitionType(val value: Int) {
    /**
     * The values are powers of two (1, 2, 4), so a mask of several transitions stays unambiguous.
     */
    ENTRY(1),
    EXIT(2),
    DWELL(4)
}
