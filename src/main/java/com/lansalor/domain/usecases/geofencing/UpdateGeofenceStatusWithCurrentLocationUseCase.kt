/*
 * Resolves a coordinate pair and forwards it, with the location id and type, to
 * UpdateGeofenceStatusUseCase, returning that use case's Boolean result. Coordinates passed in
 * Params take priority, and getCurrentLocationUseCase is called only when either one is null.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase

class UpdateGeofenceStatusWithCurrentLocationUseCase(private val getCurrentLocationUseCase: GetCurrentLocationUseCase, private val updateGeofenceStatusUseCase: UpdateGeofenceStatusUseCase) : BaseUseCase<UpdateGeofenceStatusWithCurrentLocationUseCase.Params, Boolean>() {

    data class Params(val locationId: String, val type: String, val latitude: Double?, val longitude: Double?)

    override suspend fun run(params: Params): Boolean {
        // Use the given coordinates if both are present, otherwise ask for the current location
        val location = if (params.latitude != null && params.longitude != null) {
            Pair(params.latitude, params.longitude)
        } else {
            getCurrentLocationUseCase()
        }
        val lat = location?.first
        val long = location?.second
        /**
         * If the lookup returns null or a pair with a null component, no update is attempted and
         * false is returned; for example, latitude given with longitude null and no current
         * location available.
         */
        if (lat == null || long == null) return false
        val updateParams = UpdateGeofenceStatusUseCase.Params(
            params.locationId,
            params.type,
            lat,
            long
        )
        return updateGeofenceStatusUseCase(updateParams)
    }
}
