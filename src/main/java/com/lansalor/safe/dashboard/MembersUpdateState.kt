/*
 * A reducer for family safety state: it copies the current state, replaces only the
 * members-with-location list with the updated one, and leaves family places and other fields
 * unchanged.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.safe.dashboard.familySafety.FamilySafetyState

class MembersUpdateState(private val updatedMembers: List<MemberStatusWithLocation>) : (FamilySafetyState) -> FamilySafetyState {
    override fun invoke(currentState: FamilySafetyState): FamilySafetyState {
        return currentState.copy(
            familyMembersWithStatus = updatedMembers
        )
    }
}
