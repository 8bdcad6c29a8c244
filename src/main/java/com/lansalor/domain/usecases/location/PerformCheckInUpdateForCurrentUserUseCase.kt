/*
 * Decides whether the current user needs a device check-in. It loads the user and main family,
 * then fetches the user's latest stored location and the device's current position concurrently.
 * HasSignificantLocationChangeUseCase compares the two positions. Only when it reports a change
 * does CheckInUseCase run with CheckInType.DEVICE, and its Location is returned; every other path
 * returns null.
 */
package com.lansalor.domain.usecases.location

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.async
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.NoSuchUserException
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.family.GetCurrentUserWithFamilyUseCase
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.domain.usecases.user.checkin.LocationEntity

class PerformCheckInUpdateForCurrentUserUseCase(
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val getCurrentUserWithFamilyUseCase: GetCurrentUserWithFamilyUseCase,
    private val getUserLocationsUseCase: GetUserLocationsUseCase,
    private val hasSignificantLocationChangeUseCase: HasSignificantLocationChangeUseCase,
    private val checkInUseCase: CheckInUseCase
) : BaseUseCase<Unit, Location?>() {

    override suspend fun run(params: Unit): Location? {
        // A missing current user is not treated as an error: the use case returns null before any
        // location lookup starts.
        val userWithFamily =
            try {
                getCurrentUserWithFamilyUseCase(true)
            } catch (e: NoSuchUserException) {
                return null
            }

        // The third argument is 1; later, only the first entry of the returned list is used.
        val currentUserLatestLocationParams =
            GetUserLocationsUseCase.Params(
                userWithFamily.mainFamily.familyId,
                userWithFamily.currentUser.userId,
                1
            )

        // The stored-location lookup starts before the device position is awaited, so both run at
        // the same time; it is awaited only after the position arrives.
        val currentUserLatestLocation = getUserLocationsUseCase.async(currentUserLatestLocationParams)
        val currentLocationResult = getCurrentLocationUseCase.async().await()
        val latestLocations = currentUserLatestLocation.await()

        return performCheckInIfNeeded(currentLocationResult, latestLocations)
    }

    private suspend fun performCheckInIfNeeded(
        currentLocationResult: Pair<Double, Double>?,
        latestLocations: List<LocationEntity>
    ): Location? {
        // With no device position there is nothing to compare, so no check-in is attempted.
        if (currentLocationResult == null) {
            return null
        }
        // An empty history also returns null, so a user with no stored location never gets a
        // device check-in here.
        val currentUserLatestLocation = latestLocations.firstOrNull() ?: return null
        val previous = Location.from(currentUserLatestLocation)
        val current = Location.from(currentLocationResult)
        val hasSignificantLocationChange = HasSignificantLocationChangeUseCase.Params(previous, current)
        // For example, if the device has not moved since the last stored location, no significant
        // change is reported and null is returned without calling CheckInUseCase.
        if (hasSignificantLocationChangeUseCase(hasSignificantLocationChange, true)) {
            return checkInUseCase(CheckInUseCase.Params(CheckInType.DEVICE), true)
        }
        return null
    }
}
