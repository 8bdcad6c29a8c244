/*
 * Exposes the view model's handler for families with members as a suspending function taking the
 * list.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.FamilyWithMembers

class FamilyWithMembersListHandler(private val viewModel: SharedViewModel) : suspend (List<FamilyWithMembers>) -> Unit {
    override suspend fun invoke(list: List<FamilyWithMembers>) {
        viewModel.handleFamilyLocationsResultWithData(list)
    }
}
