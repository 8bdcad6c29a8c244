/*
 * Cancels the invite sent to a phone number in a family by passing both values to FamilyActions
 * and returning its Boolean result.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class CancelFamilyMemberInviteUseCase(
  private val familyActions: FamilyActions
) : BaseUseCase<CancelFamilyMemberInviteUseCase.Params, Boolean>() {
  override suspend fun run(params: Params) = familyActions.cancelFamilyMemberInvite(params.familyId,
    params.phone)

  data class Params(
    val familyId: String,
    val phone: String
  )
}
