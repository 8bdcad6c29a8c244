/*
 * Decides whether a new location fix is plausible by comparing its implied speed with a limit for
 * the current activity type. The first fix is always accepted. Later fixes are accepted if the
 * speed from the last accepted fix, or from the last rejected fix, is within the limit. A fix that
 * passes neither check is kept as a candidate and null is returned. All state lives in the
 * instance, so one filter should follow one stream of fixes.
 */
package com.lansalor.safe.newLocationTracking.checkIn

import android.location.Location

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.newLocationTracking.userActivity.ActivityTypeMapper

class DistanceFilter {

    /**
     * Holds the most recent fix, accepted or rejected, and is compared against the next one.
     */
    private var previousLocation: DistanceFilterModel? = null
    /**
     * Holds the last accepted fix. A null value means nothing has been accepted yet.
     */
    private var correctLocation: DistanceFilterModel? = null

    fun getFilteredValue(distanceFilterModel: DistanceFilterModel, currentActivityType: Int): List<Location>? {
        val locationList: ArrayList<Location> = ArrayList()
        // if correctLocation is null -> add filtered location
        if (correctLocation == null) return updateLocationsData(locationList, distanceFilterModel)

        // A value of -1f falls outside any range that starts at 0, so it never counts as a
        // plausible speed.
        val speedPrevious = if (previousLocation != null) {
            calculateSpeed(previousLocation!!, distanceFilterModel)
        } else -1f
        val speed = if (previousLocation != null) {
            calculateSpeed(correctLocation!!, distanceFilterModel)
        } else -1f

        ArloLog.d(
            TAG,
            "speed previous: $speedPrevious activity speed: ${ActivityTypeMapper.mapToSpeed(currentActivityType)}"
        )
        ArloLog.d(
            TAG,
            "speed correct: $speed activity speed: ${ActivityTypeMapper.mapToSpeed(currentActivityType)}"
        )

        // For example, 100 m covered in 20 s gives 5 m/s, which passes if the activity's limit is
        // at least 5.
        if (speed in 0f..ActivityTypeMapper.mapToSpeed(currentActivityType)) {
            return updateLocationsData(locationList, distanceFilterModel)
        } else if (speedPrevious in 0f..ActivityTypeMapper.mapToSpeed(currentActivityType)) {
            // A rejected candidate that the new fix reaches at a plausible speed is emitted first,
            // in time order, followed by the current fix.
            if (previousLocation?.isSent == false) previousLocation?.let { locationList.add(it.location) }
            return updateLocationsData(locationList, distanceFilterModel)
        } else {
            // The rejected fix stays unsent (isSent false), so a later fix can confirm it and emit
            // it.
            previousLocation = distanceFilterModel
            return null
        }
    }

    private fun updateLocationsData(
        locationList: ArrayList<Location>,
        distanceFilterModel: DistanceFilterModel
    ): ArrayList<Location> {
        locationList.add(distanceFilterModel.location)
        // Both references are reset to the accepted fix and marked as sent, so it is never emitted
        // twice.
        correctLocation = distanceFilterModel.copy(isSent = true)
        previousLocation = distanceFilterModel.copy(isSent = true)
        return locationList
    }

    private fun calculateSpeed(start: DistanceFilterModel, end: DistanceFilterModel): Float {
        return calculateDistanceInMeters(start, end) / (timeDifferenceInSeconds(start, end))
    }

    /**
     * Integer division truncates the gap. A gap under one second becomes 0, which makes the speed
     * infinite or NaN, and that fails every range check.
     */
    private fun timeDifferenceInSeconds(start: DistanceFilterModel, end: DistanceFilterModel): Long {
        return (end.timeMillis - start.timeMillis) / MILLISECOND_IN_SECOND
    }

    private fun calculateDistanceInMeters(
        start: DistanceFilterModel,
        end: DistanceFilterModel
    ): Float {
        // distanceBetween writes the distance in metres to index 0 and bearings to the later
        // slots. Only the distance is read.
        val result = FloatArray(SIZE_OF_RESULT_ARRAY)
        Location.distanceBetween(
            start.location.latitude,
            start.location.longitude,
            end.location.latitude,
            end.location.longitude,
            result
        )
        return result.first()
    }

    companion object {
        private const val MILLISECOND_IN_SECOND = 1000
        private const val SIZE_OF_RESULT_ARRAY = 3
    }
}
