/*
 * Returns the check-in request flow from NotificationActions with null emissions filtered out, so
 * collectors receive only AlertPayload values; run returns the flow without collecting it.
 */
package com.lansalor.domain.usecases.notifications

import com.lansalor.domain.architecture.BaseUseCase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class GetRequestCheckInFlowUseCase(
    private val notificationActions: NotificationActions
) : BaseUseCase<Unit, Flow<AlertPayload>>() {

    override suspend fun run(params: Unit): Flow<AlertPayload> {
        return notificationActions.getRequestCheckIn().filterNotNull()
    }
}
