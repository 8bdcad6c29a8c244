/*
 * Returns user info for the app-wide user id, or null; it makes the same call as
 * checkSubscriptionPlanRequirement.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserEntity

suspend fun fetchUserDetail(useCase: GetUserInfoUseCase): UserEntity? {
    return useCase(AppArchitecture.userId)
}
