/*
 * Removes a member from a family by passing both ids from Params to
 * familyActions.removeFamilyMember and returning its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class RemoveFamilyMemberUseCase(
    private val familyActions: FamilyActions,
) : BaseUseCase<RemoveFamilyMemberUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        return familyActions.removeFamilyMember(
            familyId = params.familyId,
            memberId = params.memberId,
        )
    }

    data class Params(
        val familyId: String,
        val memberId: String,
    )
}
