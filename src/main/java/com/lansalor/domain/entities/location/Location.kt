package com.lansalor.domain.entities.location

import com.lansalor.domain.usecases.user.checkin.LocationEntity

/**
 * A point on the map. The factories give null where the source has no coordinates.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
) {
    companion object {
        /**
         * If either coordinate is null, the result is null. Values are not range-checked.
         */
        fun from(latitudeLongitude: Pair<Double?, Double?>): Location? {
            val (latitude, longitude) = latitudeLongitude
            return if (latitude != null && longitude != null) Location(latitude, longitude) else null
        }

        fun from(location: LocationEntity): Location? = from(Pair(location.latitude, location.longitude))
    }
}
