/*
 * Turns check-in location records into UI models and fills in a readable address where one is
 * missing, working on the given dispatcher (IO by default). When both coordinates are known and
 * the address is empty, the address comes from reverse geocoding. Otherwise, GEOLOCATION records
 * are matched against the user's geofences and take the geofence's address. The result is ordered
 * newest first.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.geofencing.GetGeofencesUseCase
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.dashboard.checkIn.models.CheckInLocationUiModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The defaults wire in the shared repositories and the geocoder, so the mapper can be built with
 * no arguments.
 */
class CheckInLocationUiMapper(
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val locationMapper: LocationEntityToCheckInLocationMapper = LocationEntityToCheckInLocationMapper(),
    private val geofenceContainer: GeofenceContainer = GeofenceContainer.getInstance(
        UserRepo.getInstance(),
        GetGeofencesUseCase(GeofenceRepo.getInstance())
    ),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun transform(
        locations: List<LocationEntity>, scope: CoroutineScope
    ) = withContext(dispatcher) {
        // Sorts by descending timestamp. For example, timestamps 100, 300 and 200 come out as 300,
        // 200, 100.
        transformAddress(locations, scope).sortedByDescending { it.timestamp }
    }

    private suspend fun transformAddress(locations: List<LocationEntity>, scope: CoroutineScope) =
        mutableListOf<CheckInLocationUiModel>().apply {
            locations.forEach { location ->

                if (location.latitude != null && location.longitude != null && location.address.isNullOrEmpty()) {
                    // reverse-geocode the coordinates when no address is known
                    val address =
                        geocodeProvider.getAddressFromLocation(location.latitude!!, location.longitude!!)
                            ?.getAddressLine(0)

                    // This writes into the caller's entity. If geocoding finds nothing, the
                    // address is set to null.
                    location.address = address
                    add(locationMapper.transform(location))
                } else if (location.type == CheckInType.GEOLOCATION) {
                    // This branch is reached when either coordinate is null or an address is
                    // already set.
                    ArloLog.d(TAG, "checkIn without location $location")
                    // The geofence list is fetched once per location that reaches this branch.
                    val geofenceList = geofenceContainer.getGeofenceList(scope)
                    geofenceList.find { geofence ->
                        GeofenceContainer.isMatchPlace(geofence, location)
                    }?.let { geo ->
                        val locationLat = location.latitude ?: geo.latitude
                        val locationLng = location.longitude ?: geo.longitude

                        // Copies the entity instead of changing it, and always replaces the
                        // address with the geofence's address.
                        val modifyLocation =
                            location.copy(latitude = locationLat, longitude = locationLng, address = geo.address)
                        add(locationMapper.transform(modifyLocation))
                    } ?: add(locationMapper.transform(location))
                } else {
                    // Records that are neither geocodable nor GEOLOCATION keep whatever address
                    // they already have.
                    add(locationMapper.transform(location))
                }
            }
        }
}
