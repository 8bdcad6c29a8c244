/*
 * Builds the use case that starts a user session by calling constructors directly. Repositories
 * come from their getInstance accessors, and the user info interactor comes from the account SDK
 * component holder. The graph wires in user info loading that also sends analytics user
 * properties, analytics identification, a check-in update for the current user, and the
 * preferences and user repositories. Both analytics use cases share the SwrveAnalyticsHelper
 * object; every other use case gets a new instance. Nothing is cached here, so each create call
 * returns a fresh graph.
 */
package com.lansalor.safe.cam

import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.LocationRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.actions.LocationActions
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.analytics.GetUserInfoAndSendAnalyticsUseCase
import com.lansalor.domain.usecases.analytics.IdentifyAnalyticsUserUseCase
import com.lansalor.domain.usecases.analytics.SendUserPropertiesAnalyticsUseCase
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.GetCurrentUserWithFamilyUseCase
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.family.GetFamilyOwnedByUserUseCase
import com.lansalor.domain.usecases.location.HasSignificantLocationChangeUseCase
import com.lansalor.domain.usecases.location.PerformCheckInUpdateForCurrentUserUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.InitializeUserSessionUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.utils.SwrveAnalytics
import com.lansalor.safe.utils.SwrveAnalyticsHelper

/**
 * Builds an [InitializeUserSessionUseCase] with all of its dependencies wired by hand.
 */
object InitializeUserSessionUseCaseFactory {

    /**
     * Calls CamSdkApiComponentHolder.get() while it builds, so the account SDK component must be
     * available whenever create runs, not only when the use case later executes.
     * UserRepo.getInstance() and FamilyRepo.getInstance() are called many times; whether they
     * return one shared object depends on those accessors.
     */
    fun create(): InitializeUserSessionUseCase {
        // provideGetUserInfoInteractor() is requested three separate times: for the session use
        // case itself, for the analytics-sending user info use case, and for analytics
        // identification. The component decides whether these are the same instance.
        // GetUserInfoUseCase is also constructed twice, once under the analytics branch and once
        // under the check-in branch, so they are two distinct objects.
        return InitializeUserSessionUseCase(
            getUserInfoInteractor = CamSdkApiComponentHolder.get().provideGetUserInfoInteractor(),
            getUserInfoAndSendAnalyticsUseCase = GetUserInfoAndSendAnalyticsUseCase(
                getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance()),
                getUserInfoInteractor = CamSdkApiComponentHolder.get().provideGetUserInfoInteractor(),
                getFamilyOwnedByUserUseCase = GetFamilyOwnedByUserUseCase(FamilyRepo.getInstance()),
                sendUserPropertiesAnalyticsUseCase = SendUserPropertiesAnalyticsUseCase(
                    userActions = UserRepo.getInstance(),
                    getFamilyMembersUseCase = GetFamilyMembersUseCase(
                        FamilyRepo.getInstance(),
                        UserRepo.getInstance()
                    ),
                    getSubscriptionPlanUseCase = GetSubscriptionPlanUseCase(UserRepo.getInstance()),
                    swrveAnalytics = SwrveAnalyticsHelper
                )
            ),
            identifyAnalyticsUserUseCase = IdentifyAnalyticsUserUseCase(
                getUserInfoInteractor = CamSdkApiComponentHolder.get().provideGetUserInfoInteractor(),
                swrveAnalytics = SwrveAnalyticsHelper
            ),
            performCheckInUpdateForCurrentUserUseCase = PerformCheckInUpdateForCurrentUserUseCase(
                getCurrentLocationUseCase = GetCurrentLocationUseCase(AlarmRepo.getInstance()),
                getCurrentUserWithFamilyUseCase = GetCurrentUserWithFamilyUseCase(
                    userActions = UserRepo.getInstance(),
                    getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
                ),
                getUserLocationsUseCase = GetUserLocationsUseCase(UserRepo.getInstance()),
                hasSignificantLocationChangeUseCase = HasSignificantLocationChangeUseCase(LocationRepo.getInstance()),
                checkInUseCase = CheckInUseCase(UserRepo.getInstance())
            ),
            preferencesActions = PreferencesRepo.getInstance(),
            userActions = UserRepo.getInstance()
        )
    }

}
