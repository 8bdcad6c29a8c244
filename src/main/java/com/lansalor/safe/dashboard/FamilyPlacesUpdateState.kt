/*
 * A reducer for family safety state: it copies the current state, replaces only the family places
 * with the given geofence list, and keeps every other field.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.dashboard.familySafety.FamilySafetyState

class FamilyPlacesUpdateState(private val result: List<GeofenceEntity>) : (FamilySafetyState) -> FamilySafetyState {
    override fun invoke(currentState: FamilySafetyState): FamilySafetyState {
        return currentState.copy(
            familyPlaces = result
        )
    }
}
