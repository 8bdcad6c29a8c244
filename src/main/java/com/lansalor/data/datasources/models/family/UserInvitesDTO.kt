/*
 * Wraps a list of UserInviteDTO entries under a single items field.
 */
package com.lansalor.data.datasources.models.family

data class UserInvitesDTO(
    val items: List<UserInviteDTO>
)
