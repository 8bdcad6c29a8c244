/*
 * Passes the string id straight to FamilyActions and returns its invite list unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class GetUserInvitesUseCase(
    private val familyActions: FamilyActions
) : BaseUseCase<String, List<UserInviteEntity>>() {
    override suspend fun run(params: String): List<UserInviteEntity> =
        familyActions.getUserInvites(params)
}
