/*
 * Groups a family with its optional main family ID and its members' status and location.
 */
package com.lansalor.domain.usecases.family

data class FamilyWithMembers(
    val mainFamilyId: String?,
    val familyEntity: FamilyEntity,
    val members: List<MemberStatusWithLocation>
)
