/*
 * Fetches subscription features through userActions with no input; a null result is passed
 * straight back to the caller.
 */
package com.lansalor.domain.usecases.user.subscription

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetSubscriptionFeaturesUseCase(val userActions: UserActions) : BaseUseCase<Unit, SubscriptionFeaturesEntity?>() {

    override suspend fun run(params: Unit): SubscriptionFeaturesEntity? {
        return userActions.getSubscriptionFeatures()
    }
}
