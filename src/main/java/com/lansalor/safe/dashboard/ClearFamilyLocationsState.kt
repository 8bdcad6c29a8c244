package com.lansalor.safe.dashboard

import com.lansalor.safe.dashboard.familySafety.FamilySafetyState

object ClearFamilyLocationsState : (FamilySafetyState) -> FamilySafetyState {
    /**
     * Members are emptied and loading set together, so stale locations never show beside the
     * spinner.
     */
    override fun invoke(currentState: FamilySafetyState): FamilySafetyState =
        currentState.copy(members = emptyList(), isLoading = true, error = null)
}
