package com.lansalor.safe.map

import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.google.android.gms.maps.model.LatLng

/**
 * Defines a sealed class which represents the data for a set of markers on the map.
 *
 * Use [MarkerRenderer.createMarkers] to create markers on the map using [MarkerData]
 *
 * Retrieve the all of the marker data by calling [MarkerRenderer.getAllMarkerData]
 */
sealed class MarkerData constructor(
    override val id: String,
    val markerType: MarkerType,
    open val location: LatLng
) : Identifiable {

    /**
     * Marker data for one family member, keyed by the member's user ID. isSelected is true only
     * when this member is the one chosen on the map, so the renderer can pick the selected or
     * deselected look.
     */
    data class FamilyMemberMarkerData(
        val member: MemberStatusWithLocation,
        override val location: LatLng,
        val isSelected: Boolean
    ) : MarkerData(member.userId, MarkerType.FAMILY_MEMBER, location)

    /**
     * Represents the marker data for a geofence.
     */
    data class GeofenceMarkerData(
        val geofenceEntity: GeofenceEntity,
        override val location: LatLng
    ) : MarkerData(geofenceEntity.locationId, MarkerType.GEOFENCE, location)
}
