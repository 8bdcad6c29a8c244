/*
 * Holds one family invite; RejectInviteUseCase matches on its inviter names and uses its familyId.
 */
package com.lansalor.domain.usecases.family

data class UserInviteEntity(
    val familyId: String,
    val familyName: String,
    val phoneNumber: String,
    val inviterFirstName: String,
    val inviterLastName: String,
)
