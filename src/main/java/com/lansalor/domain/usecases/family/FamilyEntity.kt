package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.entitlements.EntitlementEntity

/**
 * Represents a family entity with its properties and role information.
 * @param familyId The unique identifier of the family
 * @param name Family name
 * @param entitlement Optional entitlement entity associated with the family
 * @param familyOwnerId User ID of the family owner (may be null)
 * @param type Family member type (may be null)
 * @param trackingMode Tracking mode setting (may be null)
 */
data class FamilyEntity(
    val familyId: String,
    val name: String,
    val entitlement: EntitlementEntity? = null,
    val familyOwnerId: String? = null,
    val type: String? = null,
    var trackingMode: TrackingModeType? = null,
) {
    /**
     * Checks if the user has admin privileges in this family.
     * @return `true` if the user is an admin, `false` otherwise
     */
    fun isAdmin(): Boolean = type?.lowercase() == "admin"

    /**
     * Checks if the user is the owner of this family.
     * @return `true` if the user is the owner, `false` otherwise
     */
    fun isOwner(): Boolean = type?.lowercase() == "owner"

    /**
     * Checks if the user is a regular member of this family.
     * @return `true` if the user is a member, `false` otherwise
     */
    fun isMember(): Boolean = type?.lowercase() == "member"
}
