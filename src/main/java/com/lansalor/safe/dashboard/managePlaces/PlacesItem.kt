/*
 * Models places-list entries: a single add-place item ranked 1 and one item per geofence ranked 2.
 */
package com.lansalor.safe.dashboard.managePlaces

import com.lansalor.domain.usecases.geofencing.GeofenceEntity

sealed class PlacesItem(val rank: Int) {
    object AddPlace : PlacesItem(1)
    data class ExistingPlace(val geofenceEntity: GeofenceEntity) : PlacesItem(2)
}
