package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserEntity

/**
 * Keyed by user ID, so a member found in several families appears once, with the family that won
 * the merge below.
 */
class GetAllUniqueFamilyMembersUseCase(
    private val getOrCreateUsersFamiliesUseCase: GetOrCreateUsersFamiliesUseCase,
    private val familyActions: FamilyActions
) : BaseUseCase<GetAllUniqueFamilyMembersUseCase.Params, Map<String, Pair<FamilyMemberEntity, FamilyEntity>>>(){

    /**
     * Collects the unique members of all the user's families, each with the family it was taken from.
     * 1. Get users families
     * 2. Map each member's user ID to the member and its family
     */
    override suspend fun run(params: Params): Map<String, Pair<FamilyMemberEntity, FamilyEntity>> {
        val allUniqueMembers = HashMap<String, Pair<FamilyMemberEntity, FamilyEntity>>()
        val families = getOrCreateUsersFamiliesUseCase.invoke(params.currentUser)

        families.forEach { family ->
            val familyID = family.familyId
            // Unless includeActiveUserFamily is set, the active user is dropped from every family,
            // so it never appears in the result.
            val familyMembers = familyActions.getFamilyMembers(familyID).let { members ->
                if (!params.includeActiveUserFamily) members.filterNot { it.userId == AppArchitecture.userId }
                else members
            }

            familyMembers.forEach { member ->
                val existingEntry = allUniqueMembers[member.userId]
                if (existingEntry == null) {
                    allUniqueMembers[member.userId] = member to family

                } else {
                    // When singleFamilyID is null, no non-null family ID matches it, so only
                    // permission decides.
                    val isFamilyPreferred = family.familyId == params.singleFamilyID
                    val hasHigherPermission = member.hasHigherPermission(existingEntry.first)
                    val isFamilyPreferredExisting = existingEntry.second.familyId == params.singleFamilyID

                    when {
                        // The preferred family always wins; otherwise an entry from the preferred
                        // family is never replaced, and a later family replaces the entry only
                        // when its member has higher permission. On equal permission the first
                        // family seen is kept.
                        isFamilyPreferred || (!isFamilyPreferredExisting && hasHigherPermission) -> {
                            // Replace with current family if it's preferred or has higher permission
                            allUniqueMembers[member.userId] = member to family
                        }
                    }
                }
            }
        }

        return allUniqueMembers
    }

    data class Params(
        val currentUser: UserEntity,
        val includeActiveUserFamily: Boolean = false, // whether the active user is kept among the members
        val singleFamilyID: String?
    )
}
