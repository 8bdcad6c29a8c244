/*
 * Loads the members of the active user's single family, by default dropping the active user's own
 * entry. If there is no active user, or its singleFamilyId is null or blank, an empty list is
 * returned and FamilyActions is not queried.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetFamilyMembersUseCase(
    private val familyActions: FamilyActions,
    private val userActions: UserActions
) : BaseUseCase<GetFamilyMembersUseCase.Params, List<FamilyMemberEntity>>() {

    override suspend fun run(params: Params): List<FamilyMemberEntity> {
        var result: List<FamilyMemberEntity> = emptyList()

        userActions.getActiveUser()?.singleFamilyId
            ?.takeIf { it.isNotBlank() }
            ?.let { familyId ->
                result = familyActions.getFamilyMembers(familyId)
                // With the default false, every entry whose userId equals AppArchitecture.userId
                // is removed, including any duplicates.
                if (!params.includeActiveUserFamily) {
                    result =
                        result.filter { familyMember ->
                            (familyMember.userId != AppArchitecture.userId)
                        }
                }
            }
        return result
    }

    data class Params(val includeActiveUserFamily: Boolean = false)
}
