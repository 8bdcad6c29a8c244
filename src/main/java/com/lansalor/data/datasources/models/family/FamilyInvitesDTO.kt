/*
 * Wraps a list of FamilyInviteDTO entries in a single items field.
 */
package com.lansalor.data.datasources.models.family

data class FamilyInvitesDTO(
    val items: List<FamilyInviteDTO>
)
