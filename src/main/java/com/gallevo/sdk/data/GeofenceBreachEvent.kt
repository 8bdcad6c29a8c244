package com.gallevo.sdk.data

import android.location.Location

/**
 * A geofence transition reported by the platform.
 *
 * @property isSuccess false if the platform reported an error
 * @property location where the transition happened
 * @property transitionType value of the [com.gallevo.sdk.manager.GeofenceTransitionType], or null
 * if the transition is of another kind
 * @property status the platform's status text
 * @property geofences the geofences that were crossed
 */
class GeofenceBreachEvent(
    val isSuccess: Boolean,
    val location: Location?,
    val transitionType: Int?,
    val status: String,
    val geofences: String?
)
