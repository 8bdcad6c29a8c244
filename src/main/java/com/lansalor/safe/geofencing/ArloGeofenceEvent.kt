/*
 * Holds a geofence notification's type, request id and optional coordinates.
 */
package com.lansalor.safe.geofencing

data class ArloGeofenceEvent (
    val notificationType: String, // required
    val requestId: String, // required
    val lat: Double?, // optional
    val long: Double?, // optional
)
