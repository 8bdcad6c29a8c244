/*
 * Maps a family member's id, tracking mode, last fix time, coordinates and settings to a
 * FamilyMemberState. It reads a last-seen threshold from remote config on every run.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions
import com.lansalor.domain.usecases.user.UserSettingsEntity
import com.lansalor.domain.utils.toMilliseconds

class GetMemberStateUseCase(
    private val remoteConfigActions: RemoteConfigActions
) : BaseUseCase<GetMemberStateUseCase.Params, FamilyMemberState>() {
    override suspend fun run(params: Params): FamilyMemberState {
        val lastSeenThreshold = remoteConfigActions.getLastSeenThreshold()

        return when {
            // Branches are tried top to bottom, and the first match wins. The current user always
            // gets DEFAULT before any tracking check.
            params.userId == AppArchitecture.userId -> FamilyMemberState.DEFAULT
            // A LIVE member whose settings turn location tracking off is OFFLINE even with
            // coordinates. Null settings skip this test.
            params.userSettings != null &&
                    !params.userSettings.locationTracking &&
                    params.trackingMode == TrackingModeType.LIVE -> FamilyMemberState.OFFLINE
            // A missing latitude or longitude means OFFLINE for any mode not matched above.
            params.latitude == null || params.longitude == null -> FamilyMemberState.OFFLINE
            params.trackingMode == TrackingModeType.LIVE -> when {
                // A lastLocationTime of zero or less never gives LAST_SEEN. Because the test is
                // >=, a fix exactly as old as the threshold already counts as LAST_SEEN.
                params.lastLocationTime > 0 && System.currentTimeMillis() - params.lastLocationTime >= lastSeenThreshold.toMilliseconds() -> FamilyMemberState.LAST_SEEN
                else -> FamilyMemberState.LIVE
            }
            params.trackingMode == TrackingModeType.MANUAL -> FamilyMemberState.CHECK_IN
            else -> FamilyMemberState.DEFAULT
        }
    }

    data class Params(
        val userId: String,
        val trackingMode: TrackingModeType,
        val lastLocationTime: Long,
        val latitude: Double?,
        val longitude: Double?,
        val userSettings: UserSettingsEntity?
    )
}
