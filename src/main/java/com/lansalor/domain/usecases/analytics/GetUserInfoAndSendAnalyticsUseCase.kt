/*
 * Refreshes the signed-in user's data and then sends user properties to analytics. The account
 * interactor supplies the id, and the user and their owned family are loaded for that id, in that
 * order, before the properties use case runs.
 */
package com.lansalor.domain.usecases.analytics

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.family.GetFamilyOwnedByUserUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase

class GetUserInfoAndSendAnalyticsUseCase(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getUserInfoInteractor: GetUserInfoInteractor,
    private val getFamilyOwnedByUserUseCase: GetFamilyOwnedByUserUseCase,
    private val sendUserPropertiesAnalyticsUseCase: SendUserPropertiesAnalyticsUseCase
) : BaseUseCase<Unit, Unit>() {
    override suspend fun run(params: Unit) {
        // A null result from the interactor skips all three calls, so nothing is loaded or sent.
        getUserInfoInteractor.execute()?.let { camUserInfo ->
            getUserInfoUseCase(camUserInfo.id, blocking = true)
            getFamilyOwnedByUserUseCase(camUserInfo.id, blocking = true)
            sendUserPropertiesAnalyticsUseCase(blocking = true)
        }
    }
}
