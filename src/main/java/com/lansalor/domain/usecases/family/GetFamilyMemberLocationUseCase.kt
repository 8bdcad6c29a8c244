/*
 * Returns a copy of a family member with refreshed location fields, or the member as passed when
 * no new data is found. For the active user the position comes from the device through
 * GetCurrentLocationUseCase. For other members, only MANUAL tracking mode triggers a check-in
 * lookup through GetUserLocationsUseCase, restricted to MANUAL and GEOLOCATION check-ins. Every
 * other mode returns the member unchanged.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class GetFamilyMemberLocationUseCase(private val getUserLocationsUseCase: GetUserLocationsUseCase,
                                     private val getCurrentLocationUseCase: GetCurrentLocationUseCase
) : BaseUseCase<GetFamilyMemberLocationUseCase.Params, FamilyMemberEntity>() {
    override suspend fun run(params: Params): FamilyMemberEntity {
        var updatedfamilyMember = params.familyMember

        if (updatedfamilyMember.userId == AppArchitecture.userId) {
            // The pair is read as (latitude, longitude), and lastLocationTime becomes the current
            // time. A null result keeps the stored coordinates and times.
            getCurrentLocationUseCase.invoke(false)?.let {
                updatedfamilyMember = updatedfamilyMember.copy(
                    longitude = it.second, latitude = it.first,
                    lastLocationTime = System.currentTimeMillis()
                )
            }
        } else {
            when (updatedfamilyMember.trackingMode) {
                TrackingModeType.MANUAL -> {
                    ArloLog.d(TAG, "Getting userLocations for -")

                    val userLocationParams = GetUserLocationsUseCase.Params(
                        params.familyId, updatedfamilyMember.userId,
                        1,
                        checkInType = listOf(CheckInType.MANUAL, CheckInType.GEOLOCATION)
                    )

                    // Only the first returned entry is used. An empty list leaves the member
                    // unchanged.
                    getUserLocationsUseCase.invoke(userLocationParams).firstOrNull()?.let { userLocation ->
                        userLocation.run {
                            // Null coordinates fall back to the passed member's values. A
                            // timestamp of 0 or less keeps both previous times, so such a check-in
                            // can update at most the coordinates. A positive timestamp sets
                            // lastCheckInTime and lastLocationTime to the same value.
                            updatedfamilyMember = updatedfamilyMember.copy(
                                longitude = longitude ?: params.familyMember.longitude,
                                latitude = latitude ?: params.familyMember.latitude,
                                lastCheckInTime = if (userLocation.timestamp > 0)
                                    userLocation.timestamp else updatedfamilyMember.lastCheckInTime,
                                lastLocationTime = if (userLocation.timestamp > 0) userLocation.timestamp
                                else updatedfamilyMember.lastLocationTime
                            )
                        }
                    }
                }
                else -> {
                    // Other tracking modes keep the member's current location
                }
            }
        }

        return updatedfamilyMember
    }

    /**
     * familyId is only read for the check-in lookup; it is ignored for the active user and for
     * non-manual modes.
     */
    data class Params(val familyId: String, val familyMember: FamilyMemberEntity)
}
