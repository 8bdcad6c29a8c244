/*
 * Holds one family invitee as getFamilyInvites lists them, with tracking mode, admin flag and
 * invite status.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.contacts.TrackingModeType

/**
 * Only the invitee names may be null.
 */
data class FamilyInviteeEntity(
    val familyName: String,
    val phoneNumber: String,
    val inviteeFirstName: String?,
    val inviteeLastName: String?,
    val trackingMode: TrackingModeType,
    val isAdmin: Boolean,
    val status: InvitationStatusType
)
