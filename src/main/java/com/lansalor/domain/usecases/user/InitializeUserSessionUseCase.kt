/*
 * Sets up the session for the current user. It reads the user's info and passes the user ID, the
 * access token and the Android ID to AppArchitecture. It then raises the stored app usage count
 * and runs analytics identification and reporting. If the cached active user is in LIVE tracking
 * mode, it also starts a check-in update.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.analytics.GetUserInfoAndSendAnalyticsUseCase
import com.lansalor.domain.usecases.analytics.IdentifyAnalyticsUserUseCase
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.location.PerformCheckInUpdateForCurrentUserUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class InitializeUserSessionUseCase(
    private val getUserInfoInteractor: GetUserInfoInteractor,
    private val getUserInfoAndSendAnalyticsUseCase: GetUserInfoAndSendAnalyticsUseCase,
    private val identifyAnalyticsUserUseCase: IdentifyAnalyticsUserUseCase,
    private val performCheckInUpdateForCurrentUserUseCase: PerformCheckInUpdateForCurrentUserUseCase,
    private val preferencesActions: PreferencesActions,
    private val userActions: UserActions
) : BaseUseCase<Unit, Unit>() {

    override suspend fun run(ignored: Unit) {
        // A null result ends the run before any state is set or any counter changes.
        val userInfo = getUserInfoInteractor.execute() ?: return
        val userId = userInfo.id
        val authToken = CommonAccountManager.getInstance().getAccessToken()

        ArloLog.d(TAG, "userID: $userId)")

        // Send info to app architecture
        AppArchitecture.setUserID(userId)
        AppArchitecture.setAuthorizationToken(authToken)
        AppArchitecture.setAndroidID(preferencesActions.androidUUID)


        // Increment the app usage count
        preferencesActions.appUsageCount++

        // Inform analytics about user
        identifyAnalyticsUserUseCase(true)

        getUserInfoAndSendAnalyticsUseCase(true)

        userActions.getActiveUser()?.let {
            if(it.getUserTrackingMode() == TrackingModeType.LIVE){
                // Only LIVE mode starts a check-in; other modes and a missing active user skip it.
                performCheckInUpdateForCurrentUserUseCase(true)
            }
        }
    }
}
