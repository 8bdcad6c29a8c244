/*
 * Reacts to family safety state emissions for the check-in screen. Emissions before the state is
 * loaded are ignored; once loaded, the member named in the fragment arguments is looked up and the
 * UI, map and click listeners are refreshed, or the screen pops back if the member is gone.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.familySafety.FamilySafetyState

import kotlinx.coroutines.flow.FlowCollector

class FamilyMembersStateCollector(
    private val checkInFragment: CheckInFragment
) : FlowCollector<FamilySafetyState> {
    override suspend fun emit(familySafetyState: FamilySafetyState) {
        if (!familySafetyState.isLoaded) return
        val familyMember =
            checkInFragment.sharedViewModel.getFamilyMember(checkInFragment.args.memberId)
        ArloLog.d(checkInFragment.TAG, "Fetched family member by ID: $familyMember")

        if (familyMember != null) {
            checkInFragment.loadUiFromData(familyMember)

            checkInFragment.updateMap(checkInFragment.args.memberId)
            checkInFragment.setupClickListeners(familyMember)

            checkInFragment.isInitialLoad = false
        } else {
            ArloLog.d(checkInFragment.TAG, "FamilyMember is null - navigating back!")
            checkInFragment.navController.popBackStack()
        }
    }
}
