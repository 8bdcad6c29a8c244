/*
 * Remote config key names kept as compile-time constants. ENABLE_WIDGET uses a camelCase key,
 * unlike the others.
 */
package com.lansalor.domain.usecases.contacts

object RemoteConfigFields {
    const val APP_STATUS = "app_status"
    const val MIN_GEOFENCE_RADIUS = "min_geofence_radius"
    const val OFFLINE_THRESHOLD = "offline_threshold"
    const val LAST_SEEN_THRESHOLD = "last_seen_threshold"
    const val ENABLE_WIDGET = "isWidgetEnabled"
}
