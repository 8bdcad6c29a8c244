/*
 * Suspending reads of remote configuration: app update entries, last-seen and offline thresholds,
 * a minimum geofence radius, and a widget enabled flag.
 */
package com.lansalor.domain.usecases.remoteconfig

import com.lansalor.domain.usecases.remoteconfig.models.AppUpdate

interface RemoteConfigActions {
    suspend fun getAppStatus(): List<AppUpdate>
    suspend fun getLastSeenThreshold(): Long
    suspend fun getOfflineThreshold(): Long
    suspend fun getMinGeofenceRadius(): Double
    suspend fun isWidgetEnabled(): Boolean
}
