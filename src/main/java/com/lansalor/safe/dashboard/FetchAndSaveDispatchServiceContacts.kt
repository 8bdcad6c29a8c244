/*
 * Fetches the dispatch service contacts for the app-wide user id through the use case and returns
 * the entity it produces.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.DispatchServiceContactsEntity
import com.lansalor.domain.usecases.alarms.GetDispatchServiceContactsUseCase

suspend fun fetchAndSaveDispatchServiceContacts(
    getDispatcherContactsUseCase: GetDispatchServiceContactsUseCase
): DispatchServiceContactsEntity {
    // Unlike the user-info helpers, this wraps the id in the use case's Params.
    return getDispatcherContactsUseCase(
        GetDispatchServiceContactsUseCase.Params(AppArchitecture.userId)
    )
}
