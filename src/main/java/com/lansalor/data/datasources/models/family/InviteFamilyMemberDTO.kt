/*
 * Carries an invitation request; names default to empty strings, while the admin flag and tracking
 * mode may be null.
 */
package com.lansalor.data.datasources.models.family

data class InviteFamilyMemberDTO(
    val phoneNumber: String,
    val firstName: String = "",
    val lastName: String = "",
    val isAdmin: Boolean?,
    val trackingMode: String?
)
