/*
 * Pairs a family member with enter and leave notification flags, both off by default.
 */
package com.lansalor.domain.usecases.family

data class FamilyNotificationEntity(
    val familyMember: FamilyMemberEntity,
    var enterEnabled: Boolean = false,
    var leaveEnabled: Boolean = false
)
