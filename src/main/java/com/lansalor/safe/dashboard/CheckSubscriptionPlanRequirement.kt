/*
 * Fetches user info for the app-wide user id and passes the use case's nullable result straight
 * through.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserEntity

suspend fun checkSubscriptionPlanRequirement(useCase: GetUserInfoUseCase): UserEntity? {
    return useCase(AppArchitecture.userId)
}
