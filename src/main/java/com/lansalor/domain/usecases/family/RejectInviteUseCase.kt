/*
 * Rejects a family invite for the active user and returns the result of
 * familyActions.rejectFamilyInvite, or false if no invite can be resolved. The family id and phone
 * number come from Params when both are set. Otherwise getFamilyInvite looks the invite up by
 * inviter name.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class RejectInviteUseCase(
    private val familyActions: FamilyActions,
    private val userActions: UserActions,
    private val getUserInvitesUseCase: GetUserInvitesUseCase,
) : BaseUseCase<RejectInviteUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {

        // Both values must be non-null to skip the lookup. If only one is given, it is ignored and
        // the invite is found by inviter.
        val familyInviteParams = if (params.familyId != null && params.phoneNumber != null) {
            Pair(params.familyId, params.phoneNumber)
        } else {
            // Returns false without calling familyActions when there is no active user or no
            // invite matches.
            getFamilyInvite(inviter = params.inviter) ?: return false
        }

        val familyId = familyInviteParams.first
        val memberId = familyInviteParams.second

        return familyActions.rejectFamilyInvite(
            familyId = familyId,
            phoneNumber = memberId
        )
    }

    data class Params(
        val inviter: String,
        val familyId: String? = null,
        val phoneNumber: String? = null,
    )

    // Finds the pending invite whose inviter name matches and pairs its family with the active user's phone number.
    private suspend fun getFamilyInvite(inviter: String): Pair<String, String>? {
        ArloLog.d(TAG, "Get Family Invite")
        val activeUser = userActions.getActiveUser() ?: return null
        val userId = activeUser.userId
        val phoneNumber = activeUser.phoneNumber
        val invites = getUserInvitesUseCase.invoke(userId, true)
        val invite = invites.firstOrNull {
            // Case-insensitive substring match, so inviter "Ana Ruiz" matches an invite whose
            // first name is "ana". The first match in list order wins.
            inviter.contains(it.inviterFirstName, ignoreCase = true) || inviter.contains(
                it.inviterLastName,
                ignoreCase = true
            )
        } ?: return null
        return Pair(invite.familyId, phoneNumber)
    }

}
