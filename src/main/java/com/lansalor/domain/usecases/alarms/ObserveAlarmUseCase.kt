/*
 * Polls one alarm by id as a cold flow, emitting each lookup result, including null, then waiting
 * ten seconds, until the collecting coroutine is cancelled.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

class ObserveAlarmUseCase(
    private val activeAlarmUseCase: GetAlarmByIdUseCase
) : BaseUseCase<GetAlarmByIdUseCase.Params, Flow<ActiveAlarmEntity?>>() {

    companion object {
        /**
         * 10 * 1000 = 10,000 milliseconds, the pause after each emission.
         */
        private const val INTERVAL = (10 * 1000).toLong()
    }

    override suspend fun run(params: GetAlarmByIdUseCase.Params): Flow<ActiveAlarmEntity?> = flow {
        while (currentCoroutineContext().isActive) {
            // The first lookup runs only when the flow is collected.
            val result = activeAlarmUseCase(params)
            emit(result)
            delay(INTERVAL)
        }
    }

}
