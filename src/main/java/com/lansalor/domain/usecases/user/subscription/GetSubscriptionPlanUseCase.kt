/*
 * Takes no input and returns the subscription plan from userActions unchanged, including null.
 */
package com.lansalor.domain.usecases.user.subscription

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetSubscriptionPlanUseCase(val userActions: UserActions) : BaseUseCase<Unit, SubscriptionPlanEntity?>() {

    override suspend fun run(params: Unit): SubscriptionPlanEntity? {
        return userActions.getSubscriptionPlan()
    }
}
