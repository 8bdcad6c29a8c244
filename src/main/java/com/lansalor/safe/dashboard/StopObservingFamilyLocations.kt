/*
 * Logs a stop message under the collector's tag, then clears the view model's members location
 * request flag.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.FamilyMembersResult
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

import kotlinx.coroutines.flow.FlowCollector

class StopObservingFamilyLocations(private val viewModel: SharedViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<FamilyMembersResult>,
        cause: Throwable?,
    ) {
        ArloLog.d(collector.TAG, "Stop observing family locations")
        // Cleared whatever the cause, null or not.
        viewModel.requestingMembersLocationUpdate = false
    }
}
