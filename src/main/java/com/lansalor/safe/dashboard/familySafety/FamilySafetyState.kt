package com.lansalor.safe.dashboard.familySafety

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.dashboard.checkIn.models.CheckInTimeEntityUiModel

/**
 * Holds the family safety screen's state as immutable data. The defaults describe a screen that
 * has not loaded yet, with no members, no places and no tracking mode.
 */
data class FamilySafetyState (
    val currentUserTrackingMode: TrackingModeType? = null,
    val familyMembersWithStatus: List<MemberStatusWithLocation> = emptyList(),
    val familyPlaces: List<GeofenceEntity> = emptyList(),
    val isLoaded: Boolean = false,
    val checkInTimeEntityUiModel: CheckInTimeEntityUiModel? = null
) {
    /**
     * Does a linear search for the signed-in user's ID. It returns null if that user is absent,
     * and the first match if the ID appears twice.
     */
    fun currentUser() = familyMembersWithStatus.find { it.userId == AppArchitecture.getUserId() }
}
