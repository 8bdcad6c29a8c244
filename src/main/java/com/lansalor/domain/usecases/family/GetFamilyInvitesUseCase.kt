/*
 * Returns the family invitees for the given string parameter by delegating directly to
 * FamilyActions.getFamilyInvites.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class GetFamilyInvitesUseCase(
    private val familyActions: FamilyActions
) : BaseUseCase<String, List<FamilyInviteeEntity>>() {

    override suspend fun run(params: String): List<FamilyInviteeEntity> =
        familyActions.getFamilyInvites(params)
}
