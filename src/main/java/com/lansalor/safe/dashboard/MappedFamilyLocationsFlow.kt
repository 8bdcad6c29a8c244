/*
 * Maps a family members result flow to a Unit flow that emits once per result.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.usecases.family.FamilyMembersResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFamilyLocationsFlow(private val flow: Flow<FamilyMembersResult>) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(FamilyLocationsCollector(collector))
}
