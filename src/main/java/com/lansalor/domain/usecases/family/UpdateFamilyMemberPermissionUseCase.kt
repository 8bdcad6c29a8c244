/*
 * Changes a family member's permission by forwarding the family id, the member id and the
 * FamilyMemberPermissionEntity from Params to familyActions.updateFamilyMemberPermission, and
 * returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class UpdateFamilyMemberPermissionUseCase(
    private val familyActions: FamilyActions,
) : BaseUseCase<UpdateFamilyMemberPermissionUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        return familyActions.updateFamilyMemberPermission(
            familyId = params.familyId,
            memberId = params.memberId,
            memberPermission = params.memberPermission
        )
    }

    data class Params(
        val familyId: String,
        val memberId: String,
        val memberPermission: FamilyMemberPermissionEntity,
    )
}
