/*
 * Looks up dispatch service contacts for one user by passing the id straight to the alarm actions,
 * with no filtering or mapping of the result.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase

class GetDispatchServiceContactsUseCase(
    private val alarmActions: AlarmActions
) : BaseUseCase<GetDispatchServiceContactsUseCase.Params, DispatchServiceContactsEntity>() {

    data class Params(
        val userId: String,
    )

    override suspend fun run(params: Params): DispatchServiceContactsEntity {
        return alarmActions.getDispatchServiceContacts(params.userId)
    }
}
