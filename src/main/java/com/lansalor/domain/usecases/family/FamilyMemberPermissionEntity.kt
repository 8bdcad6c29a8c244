package com.lansalor.domain.usecases.family

/**
 * A member's new role in the family ("admin" or "member"), as the member's type reads it.
 */
data class FamilyMemberPermissionEntity(
    val type: String
)
