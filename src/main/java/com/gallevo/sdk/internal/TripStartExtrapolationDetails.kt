/*
 * Holds an extrapolated distance and estimated start coordinates beside the last trip's info.
 */
package com.gallevo.sdk.internal

data class TripStartExtrapolationDetails(
    val extrapolatedDistance: Double,
    val estimatedStartLocationLatitude: Double,
    val estimatedStartLocationLongitude: Double,
    val lastTripInfo: TripInfo
)
