/*
 * Holds location update settings; the minimum interval defaults to the update interval and the
 * maximum delay to zero.
 */
package com.lansalor.domain.entities.location

data class LocationRequest(
    val priority: LocationPriority,
    val updateIntervalMs: Long,
    val minUpdateIntervalMs: Long = updateIntervalMs,
    val maxUpdateDelayMs: Long = 0L,
    val minUpdateDistanceMeters: Float
)
