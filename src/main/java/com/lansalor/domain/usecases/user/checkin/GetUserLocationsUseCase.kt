/*
 * Fetches a user's location history within a family, passing count, time window and type filter
 * straight to the user actions layer.
 */
package com.lansalor.domain.usecases.user.checkin

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class GetUserLocationsUseCase (
     private val userActions: UserActions
): BaseUseCase<GetUserLocationsUseCase.Params, List<LocationEntity>>(){
    override suspend fun run(params: Params): List<LocationEntity> {
        return userActions.getUserLocations(params.familyId, params.userId, params.count, params.startDate, params.endDate, params.checkInType)
    }

    /**
     * The defaults ask for a single entry with no date bounds and no type filter. Null values are
     * passed through unchanged.
     */
    data class Params(
        val familyId: String,
        val userId: String,
        val count: Int? = 1,
        val startDate: Long? = null,
        val endDate: Long? = null,
        val checkInType:List<CheckInType>? = null,
    )
}
