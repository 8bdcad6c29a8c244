package com.lansalor.safe.dashboard

import com.lansalor.safe.dashboard.familySafety.FamilySafetyState

object ClearFamilyLocationsState : (FamilySafetyState) -> FamilySafetyState {
    /**
     * Members are emptied and the state marked not loaded together, so stale locations never show
     * while a new load runs.
     */
    override fun invoke(currentState: FamilySafetyState): FamilySafetyState =
        currentState.copy(familyMembersWithStatus = emptyList(), isLoaded = false)
}
