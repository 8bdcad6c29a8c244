/*
 * Holds one invite's family name, phone number, optional invitee names, tracking mode, admin flag
 * and status.
 */
package com.lansalor.data.datasources.models.family

data class FamilyInviteDTO (
    val familyName: String,
    val phoneNumber: String,
    val inviteeFirstName: String?,
    val inviteeLastName: String?,
    val trackingMode: String,
    val isAdmin: Boolean,
    val status: String
)
