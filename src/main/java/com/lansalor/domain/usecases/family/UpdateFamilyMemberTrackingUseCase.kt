/*
 * Updates a family member's tracking setting by forwarding the family id, the member id and the
 * FamilyMembersTrackingSettingEntity from Params to familyActions.updateFamilyMembersTracking, and
 * returns its Boolean result unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class UpdateFamilyMemberTrackingUseCase(
    private val familyActions: FamilyActions,
) : BaseUseCase<UpdateFamilyMemberTrackingUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        return familyActions.updateFamilyMembersTracking(
            familyId = params.familyId,
            memberId = params.memberId,
            familyMembersTrackingSettingEntity = params.familyMembersTrackingSettingEntity
        )
    }

    data class Params(
        val familyId: String,
        val memberId: String,
        val familyMembersTrackingSettingEntity: FamilyMembersTrackingSettingEntity,
    )
}
