/*
 * Accepts a family invite, then runs a location-refresh check-in, and returns true only when both
 * succeed. If the family id or phone is missing, it finds the invite among the active user's
 * invites by matching the inviter text to inviter names, and it uses the active user's phone.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class AcceptInviteUseCase(
  private val familyActions: FamilyActions,
  private val userActions: UserActions,
  private val getUserInvitesUseCase: GetUserInvitesUseCase,
  private val checkInUseCase: CheckInUseCase
) : BaseUseCase<AcceptInviteUseCase.Params, Boolean>() {

  override suspend fun run(params: Params): Boolean {
    var familyId = params.familyId
    var userPhone = params.phoneNumber
    // If either value is null, both are replaced, so a given family id is dropped when only the
    // phone is absent.
    if (familyId == null || userPhone == null) {
      // get family id
      val result = getFamilyInvite(params.inviter) ?: return false
      val (foundFamilyId, foundPhone) = result
      familyId = foundFamilyId
      userPhone = foundPhone
    }
    val acceptResult = familyActions.acceptFamilyInvite(familyId,
      userPhone)
    if (!acceptResult) return false

    // Run checkIn Location Refresh

    val checkInResult = checkInUseCase(CheckInUseCase.Params(CheckInType.REFRESHLOCATION), blocking = true)
    if (checkInResult != null) return true
    return false
  }

  private suspend fun getFamilyInvite(inviter: String): Pair<String, String>? {
    ArloLog.d(TAG, "Get Family Invite")
    val user = userActions.getActiveUser() ?: return null
    val userId = user.userId
    val phone = user.phoneNumber
    val lists = getUserInvitesUseCase.invoke(userId, blocking = true)
    val invite = lists.firstOrNull {
      val firstName = it.inviterFirstName
      val lastName = it.inviterLastName
      // This is a case-insensitive substring check on either name, so inviter "Ana Lee" matches an
      // invite whose last name is "Lee". The first match in list order wins.
      inviter.contains(firstName, true) || inviter.contains(lastName, true)
    }

    return invite?.let {
      it.familyId to phone
    }
  }

  data class Params(
    val inviter: String,
    val familyId: String? = null,
    val phoneNumber: String? = null
  )
}
