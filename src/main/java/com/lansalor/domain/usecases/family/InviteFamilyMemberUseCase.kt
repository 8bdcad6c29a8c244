/*
 * Invites one contact into the family with the given id by delegating to FamilyActions. It returns
 * that call's Boolean result unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.contacts.ContactEntity

class InviteFamilyMemberUseCase(
    private val familyActions: FamilyActions
) : BaseUseCase<InviteFamilyMemberUseCase.Params, Boolean>() {
    override suspend fun run(params: Params): Boolean =
        familyActions.inviteFamilyMember(params.singleFamilyId, params.contactEntity)

    data class Params(
        val singleFamilyId: String,
        val contactEntity: ContactEntity
    )
}
