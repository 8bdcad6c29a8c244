package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class UpdateFamilyMemberTrackingUseCase(
    private val familyActions: FamilyActions,
) : BaseUseCase<UpdateFamilyMemberTrackingUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        // Params.memberId is passed as userId here, unlike the permission and removal use cases,
        // which pass it as memberId.
        return familyActions.updateFamilyMembersTracking(
            familyId = params.familyId,
            userId = params.memberId,
            familyMembersTrackingSettingEntity = params.familyMembersTrackingSettingEntity
        )
    }

    data class Params(
        val familyId: String,
        val memberId: String,
        val familyMembersTrackingSettingEntity: FamilyMembersTrackingSettingEntity,
    )
}
