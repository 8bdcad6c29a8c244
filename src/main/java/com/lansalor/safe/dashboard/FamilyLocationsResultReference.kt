/*
 * Wraps the view model's family locations result handler as a suspending function, passing each
 * result unchanged.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.FamilyMembersResult

class FamilyLocationsResultReference(private val viewModel: SharedViewModel) : suspend (FamilyMembersResult) -> Unit {
    override suspend fun invoke(result: FamilyMembersResult) {
        viewModel.handleFamilyLocationsResult(result)
    }
}
