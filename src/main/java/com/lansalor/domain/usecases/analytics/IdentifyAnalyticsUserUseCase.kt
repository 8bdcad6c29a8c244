/*
 * Tags the analytics client with the current account id so that later events are tied to that
 * user; when the interactor returns null, no identify call is made.
 */
package com.lansalor.domain.usecases.analytics

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.utils.SwrveAnalytics

class IdentifyAnalyticsUserUseCase(
    private val getUserInfoInteractor: GetUserInfoInteractor,
    private val swrveAnalytics: SwrveAnalytics
) : BaseUseCase<Unit, Unit>() {
    override suspend fun run(params: Unit) {
        getUserInfoInteractor.execute()?.let { userInfo ->
            swrveAnalytics.identifyUser(userInfo.id)
        }
    }
}
