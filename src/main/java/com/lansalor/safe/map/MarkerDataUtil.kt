package com.lansalor.safe.map

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.google.android.gms.maps.model.LatLng

/**
 * Turns family member status into marker data, deciding which members are visible on the map.
 */
object MarkerDataUtil {

    // let's only show the check in status for 20 mins for non-live tracking mode
    private const val MAX_TIME_CHECK_IN_VIEW = 1200000L

    /**
     * Build a list of markers from the given list of family members.
     *
     * @param familyMembersWithStatus the family members to be converted to markers.
     * @param selectedMemberId when provided, only the selected family member will be plotted. Otherwise all family members will be plotted.
     * @return a list of FamilyMemberMarkerData objects which can be used to plot family member markers on the map.
     */
    fun familyLocationsToMarkers(selectedMemberId: String, familyMembersWithStatus: List<MemberStatusWithLocation>): List<MarkerData.FamilyMemberMarkerData> {

        // A non-blank selected ID keeps only that member; a blank one keeps every member with a
        // location. An unknown ID gives an empty list.
        val familyMembers = when {
            selectedMemberId.isNotBlank() -> familyMembersWithStatus.filter { member -> member.userId == selectedMemberId }
            else -> familyMembersWithStatus.filter { it.hasLocation() }
        }
        // Members with a null latitude or longitude are dropped here, since the selected branch
        // above does not filter them.
        return familyMembers.mapNotNull { member ->
            val latitude = member.latitude
            val longitude = member.longitude
            // The selected member is always shown; the staleness check only applies when the whole
            // family is plotted.
            val showMemberLocation = if(selectedMemberId.isBlank()) showMemberLocation(member) else true
            if (latitude != null && longitude != null && showMemberLocation) {
                // With a blank selected ID, isSelected is false unless a user ID is itself blank.
                MarkerData.FamilyMemberMarkerData(member, LatLng(latitude, longitude), member.userId == selectedMemberId)
            } else
                null
        }

    }

    // only show a member's location if tracking is live, the member is the current user,
    // or the last check in came less than 20 mins ago
    private fun showMemberLocation(member: MemberStatusWithLocation): Boolean{
        // The window is 1200000 ms, which is 20 minutes. For example, a check in 19 minutes old is
        // shown and one 21 minutes old is hidden.
        return (member.trackingMode == TrackingModeType.LIVE
                || member.userId == AppArchitecture.getUserId()
                || ((System.currentTimeMillis() - member.lastCheckInTime) < MAX_TIME_CHECK_IN_VIEW))
    }
}
