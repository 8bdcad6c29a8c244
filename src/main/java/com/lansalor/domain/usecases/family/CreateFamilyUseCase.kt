/*
 * Creates a family with the given name by delegating to FamilyActions and returning its Boolean
 * success result.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class CreateFamilyUseCase(private val familyActions: FamilyActions) :
    BaseUseCase<CreateFamilyUseCase.Params, Boolean>() {
    override suspend fun run(params: Params) = familyActions.createFamily(params.familyName)

    data class Params(
      val familyName: String
    )
}
