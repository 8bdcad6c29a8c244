/*
 * Provides a stream of the current user's location by handing a Context and priority to
 * LocationActions.requestLocationUpdates and returning its Flow, or null when that call gives
 * null.
 */
package com.lansalor.domain.usecases.location

import android.content.Context
import com.lansalor.domain.actions.LocationActions
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.entities.location.LocationPriority
import kotlinx.coroutines.flow.Flow

class ObserveCurrentUserLocationUseCase (
    private val locationActions: LocationActions
) : BaseUseCase<ObserveCurrentUserLocationUseCase.Params, Flow<Location>?>() {

    /**
     * A caller who passes only a Context gets high-accuracy updates by default.
     */
    data class Params(
        val context: Context,
        val priority: LocationPriority = LocationPriority.PRIORITY_HIGH_ACCURACY
    )

    override suspend fun run(params: Params): Flow<Location>? {
        val (context, priority) = params
        return locationActions.requestLocationUpdates(context, priority)
    }
}
