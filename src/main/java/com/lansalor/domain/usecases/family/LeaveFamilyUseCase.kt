/*
 * Asks FamilyActions to leave the family with the given id and returns its Boolean result
 * unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class LeaveFamilyUseCase(
    private val familyActions: FamilyActions
) : BaseUseCase<LeaveFamilyUseCase.Params, Boolean>() {
    override suspend fun run(params: Params): Boolean = familyActions.leaveFamily(params.familyId)

    data class Params(
        val familyId: String
    )
}
