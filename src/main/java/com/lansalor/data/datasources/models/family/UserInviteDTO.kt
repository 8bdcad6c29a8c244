/*
 * Describes one invitation: the target family, the invited phone number and the inviter's name.
 */
package com.lansalor.data.datasources.models.family

data class UserInviteDTO(
    val familyId: String,
    val familyName: String,
    val phoneNumber: String,
    val inviterFirstName: String,
    val inviterLastName: String
)
