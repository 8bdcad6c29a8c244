package com.lansalor.domain.usecases.family

import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity

/**
 * Interface representing a set of actions related to family operations.
 * Provides functions to manage family members, invitations, and family details.
 */
interface FamilyActions {

    /**
     * Retrieves all families associated with the current user.
     * @return A list of `FamilyEntity` objects representing the user's families.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getAllUserFamilies(): List<FamilyEntity>

    /**
     * Creates a new family with the provided name.
     * @param familyName The name to assign to the newly created family.
     * @return `true` if the family was successfully created, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun createFamily(familyName: String): Boolean

    /**
     * Retrieves the members of the specified family.
     * @param familyId The unique identifier of the family whose members are to be retrieved.
     * @return A list of `FamilyMemberEntity` objects representing the family members.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getFamilyMembers(familyId: String): List<FamilyMemberEntity>

    /**
     * Removes a member from the specified family.
     * @param familyId The unique identifier of the family from which the member is to be removed.
     * @param memberId The unique identifier of the member to be removed.
     * @return `true` if the member was successfully removed, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun removeFamilyMember(familyId: String, memberId: String): Boolean

    /**
     * Updates the permissions of a specific family member.
     * @param familyId The unique identifier of the family containing the member.
     * @param memberId The unique identifier of the member whose permissions are to be updated.
     * @param memberPermission The new permissions to assign to the member.
     * @return `true` if the permissions were successfully updated, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun updateFamilyMemberPermission(
        familyId: String,
        memberId: String,
        memberPermission: FamilyMemberPermissionEntity
    ): Boolean

    /**
     * Updates the tracking settings for a specific family member.
     * @param familyId The unique identifier of the family containing the member.
     * @param memberId The unique identifier of the member whose tracking settings are to be updated.
     * @param familyMembersTrackingSettingEntity The new tracking settings to assign to the member.
     * @return `true` if the tracking settings were successfully updated, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun updateFamilyMembersTracking(
        familyId: String,
        memberId: String,
        familyMembersTrackingSettingEntity: FamilyMembersTrackingSettingEntity
    ): Boolean

    /**
     * Leaves the specified family.
     * @param familyId The unique identifier of the family to be left.
     * @return `true` if the user successfully left the family, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun leaveFamily(familyId: String): Boolean

    /**
     * Cancels a pending family invitation.
     * @param familyId The unique identifier of the family from which the invitation was sent.
     * @param phone The phone number to which the invite was sent.
     * @return `true` if the invitation was successfully cancelled, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun cancelFamilyMemberInvite(familyId: String, phone: String): Boolean

    /**
     * Retrieves all pending invitations for a specific user.
     * @param userId The unique identifier of the user whose invitations are to be retrieved.
     * @return A list of `UserInviteEntity` objects representing the pending invitations.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getUserInvites(userId: String): List<UserInviteEntity>

    /**
     * Accepts a family invitation.
     * @param familyId The unique identifier of the family for which the invitation was sent.
     * @param phoneNumber The phone number the invitation was sent to.
     * @return `true` if the user successfully accepted the invitation, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun acceptFamilyInvite(familyId: String, phoneNumber: String): Boolean

    /**
     * Rejects a family invitation.
     * @param familyId The unique identifier of the family for which the invitation was sent.
     * @param phoneNumber The phone number the invitation was sent to.
     * @return `true` if the user successfully rejected the invitation, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun rejectFamilyInvite(familyId: String, phoneNumber: String): Boolean

    /**
     * Retrieves the location information for all members of a specific family.
     * @param familyId The unique identifier of the family whose members' locations are to be retrieved.
     * @return A list of `FamilyMemberLocationEntity` objects containing location data for each member.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getFamilyMembersLocation(familyId: String): List<FamilyMemberLocationEntity>?

    /**
     * Sends an invitation to a contact to join a family.
     * @param familyId The unique identifier of the family to which the contact is being invited.
     * @param contactEntity The contact who will receive the invitation.
     * @return `true` if the invitation was successfully sent, `false` otherwise.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun inviteFamilyMember(
        familyId: String,
        contactEntity: ContactEntity
    ): Boolean

    /**
     * Retrieves a list of invites for a specific family.
     * @param familyId The unique identifier of the family whose invites are to be retrieved.
     * @return A list of `FamilyInviteeEntity` objects representing the invites.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun getFamilyInvites(familyId: String): List<FamilyInviteeEntity>

}
