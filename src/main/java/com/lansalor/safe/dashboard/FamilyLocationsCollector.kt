/*
 * Adapts a downstream Unit collector so each family members result reaches it only as a signal.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.FamilyMembersResult

import kotlinx.coroutines.flow.FlowCollector

class FamilyLocationsCollector(private val collector: FlowCollector<Unit>) : FlowCollector<FamilyMembersResult> {
    override suspend fun emit(value: FamilyMembersResult) {
        collector.emit(Unit)
    }
}
