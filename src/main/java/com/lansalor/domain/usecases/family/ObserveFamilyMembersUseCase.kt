/*
 * Runs the families-and-locations fetch repeatedly in a cold flow until the collector is
 * cancelled. Each cycle reports Loading, then either the data or an error.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.errors.BaseException
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

class ObserveFamilyMembersUseCase constructor(
    private val getCurrentUserFamiliesAndLocationsUseCase: GetCurrentUserFamiliesAndLocationsUseCase
) : BaseUseCase<Long, Flow<FamilyMembersResult>>() {

    // Polls the family members every `params` milliseconds while the collector is active
    override suspend fun run(params: Long): Flow<FamilyMembersResult> {
        return flow {
            while (coroutineContext.isActive) {
                try {
                    // Emitted before every fetch, not only the first, so collectors see Loading
                    // followed by a result on each cycle.
                    emit(FamilyMembersResult.Loading)
                    val list = getCurrentUserFamiliesAndLocationsUseCase.invoke()
                    emit(FamilyMembersResult.HasData(list))
                } catch (e: BaseException) {
                    ArloLog.e(TAG, e.message, e)
                    emit(FamilyMembersResult.Error(e))
                }
                // Runs after a success or a handled error alike. With params 5000, the next cycle
                // starts 5 s after the previous result.
                delay(params)
            }
        }
    }

}
