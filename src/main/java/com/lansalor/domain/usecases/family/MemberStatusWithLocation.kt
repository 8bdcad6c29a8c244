/*
 * Holds one family member's profile, membership, tracking and last-known location as an immutable
 * value, with helpers for location presence and display name.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.user.UserSettingsEntity

data class MemberStatusWithLocation(
    val index: Int,
    val colorRes: Int = 0,
    val familyId: String,
    val userId: String,

    val firstName: String,
    val lastName: String = "",
    val photoURI: String? = null,
    val phoneNumber: String = "",

    val invitationStatus: InvitationStatusType,
    val status: FamilyMemberState,
    val trackingMode: TrackingModeType = TrackingModeType.LIVE,
    val isAdmin: Boolean,
    val isOwner: Boolean,

    val batteryLevel: Int? = null,
    val longitude: Double?,
    val latitude: Double?,

    val lastCheckInTime: Long = 0L,
    val lastLocationTime: Long = 0L,

    val attentionMessage: UserRequiresAttention = UserRequiresAttention.NONE,

    val userSettings: UserSettingsEntity? = null
) {
    /**
     * True only when both coordinates are non-null; a member with just one coordinate counts as
     * having no location.
     */
    fun hasLocation(): Boolean = latitude != null && longitude != null
    /**
     * Always joins with a space, so the default empty lastName turns "Ann" into "Ann ".
     */
    fun name(): String = "$firstName $lastName"
}
