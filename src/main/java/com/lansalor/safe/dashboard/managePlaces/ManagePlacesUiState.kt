/*
 * Places-list screen states: an error message, a list of geofences, or nothing to show.
 */
package com.lansalor.safe.dashboard.managePlaces

import com.lansalor.domain.usecases.geofencing.GeofenceEntity

sealed interface ManagePlacesUiState {
    data class Error(val error: String): ManagePlacesUiState
    data class HasData(val locations: List<GeofenceEntity>): ManagePlacesUiState
    object Empty: ManagePlacesUiState
}
