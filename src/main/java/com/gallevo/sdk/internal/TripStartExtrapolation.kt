/*
 * Works out how far a new trip's first GPS fix lies from where the relevant last trip ended.
 * getLastTripInfo chooses between the last trip stored with a vehicle tag and the last one
 * without, and both public methods then measure the distance from its end point.
 * getExtrapolationDetails logs each step and only returns details within 1600 meters, while
 * findExtrapolation returns them at any distance.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

object TripStartExtrapolation {

    private const val TAG = "TripStartExtrapolation"

    @JvmStatic
    fun getExtrapolationDetails(
        context: Context,
        gps: GPS?,
        vehicleId: String?
    ): TripStartExtrapolationDetails? {
        // Stays null unless the distance check below passes.
        var result: TripStartExtrapolationDetails? = null
        val method = "getExtrapolationDetails"

        if (gps == null) {
            debugTagged(TAG, method, "Trip has no start location, skipping computation")
            return null
        }

        val lastTripInfo = getLastTripInfo(context, vehicleId)

        if (lastTripInfo == null) {
            debugTagged(TAG, method, "Last trip information not found, skipping computation")
            return null
        }

        // A partial last trip returns null even when its end point is close.
        if (lastTripInfo.isPartialTrip) {
            debugTagged(
                TAG,
                method,
                "Last trip was a partial trip, skipping computation"
            )
            return null
        }

        // Distance runs from the chosen trip's end point to the new fix.
        val extrapolatedDistance = GpsUtils.distanceMeters(
            lastTripInfo.tripEndLocationLatitude,
            lastTripInfo.tripEndLocationLongitude,
            gps.latitude,
            gps.longitude
        )

        debugTagged(
            TAG,
            method,
            "Extrapolated distance is $extrapolatedDistance meters"
        )

        // Extrapolate only up to 1600 meters
        if (extrapolatedDistance <= 1600.0) {
            // The bound is inclusive: 1600.0 meters returns details, 1600.1 returns null.
            result = TripStartExtrapolationDetails(
                extrapolatedDistance,
                lastTripInfo.tripEndLocationLatitude,
                lastTripInfo.tripEndLocationLongitude,
                lastTripInfo
            )
        }

        return result
    }

    /**
     * Same checks as getExtrapolationDetails but with no distance cap or logging, so a fix 5000
     * meters away still returns details.
     */
    @JvmStatic
    fun findExtrapolation(
        context: Context,
        gps: GPS?,
        vehicleId: String?
    ): TripStartExtrapolationDetails? {
        if (gps == null) {
            return null
        }
        val lastTripInfo = getLastTripInfo(context, vehicleId) ?: return null
        if (lastTripInfo.isPartialTrip) {
            return null
        }
        val extrapolatedDistance = GpsUtils.distanceMeters(
            lastTripInfo.tripEndLocationLatitude,
            lastTripInfo.tripEndLocationLongitude,
            gps.latitude,
            gps.longitude
        )
        return TripStartExtrapolationDetails(
            extrapolatedDistance,
            lastTripInfo.tripEndLocationLatitude,
            lastTripInfo.tripEndLocationLongitude,
            lastTripInfo
        )
    }

    /**
     * The tagged trip is used directly only when vehicles or a valid driver id exist and the
     * trip's vehicleId equals that trip's vehicleId; every other path takes the newer of the two
     * trips.
     */
    private fun getLastTripInfo(context: Context, vehicleId: String?): TripInfo? {
        val method = "getLastTripInfo"
        val sharedPrefs = GallevoSharedPreferences.getInstance(context)
        var lastTripInfo = sharedPrefs.getLastTripWithVehicleTag()
        val lastTripInfoWithoutVehicleTag = sharedPrefs.getLastTripWithoutVehicleTag()

        // Both conditions must hold here: a single vehicle id or a valid driver id sends control
        // to the else branch.
        if (VehicleTaggingUtil.getVehicleIds(context).isEmpty()
            && !BleUtil.hasValidDriverId(context)
        ) {
            debugTagged(
                TAG,
                method,
                "No vehicles associated using bluetooth, beacon vehicle tagging is not enabled, using latest trip info"
            )
            lastTripInfo = getLatestTripInfo(lastTripInfo, lastTripInfoWithoutVehicleTag)
        } else {
            if (vehicleId == null) {
                debugTagged(
                    TAG,
                    method,
                    "SDK has vehicles associated but trip has no vehicle tag, using latest trip info"
                )
                lastTripInfo = getLatestTripInfo(lastTripInfo, lastTripInfoWithoutVehicleTag)
            } else {
                // With no tagged trip stored, this compares null to a non-null id and falls to the
                // newest-trip choice.
                if (lastTripInfo?.vehicleId == vehicleId) {
                    debugTagged(
                        TAG, method, ("Trip has vehicle tag which is same as the last trip with "
                                + "vehicle tag, using last trip info with vehicle tag. Trip start timestamp: ")
                                + lastTripInfo?.tripStartTimestamp
                    )
                } else {
                    debugTagged(
                        TAG,
                        method, (("Trip has vehicle tag"
                                + " which is not same as the last trip with vehicle tag, using latest trip info"))
                    )
                    lastTripInfo = getLatestTripInfo(lastTripInfo, lastTripInfoWithoutVehicleTag)
                }
            }
        }
        return lastTripInfo
    }

    /**
     * Picks the trip with the later start timestamp, counting a missing trip as -1. Ties go to the
     * untagged trip: tagged 1000 and untagged 1000 yield the untagged one, tagged 2000 with no
     * untagged trip yields the tagged one, and two missing trips yield null.
     */
    private fun getLatestTripInfo(
        lastTripInfo: TripInfo?,
        lastTripInfoWithoutVehicleTag: TripInfo?
    ): TripInfo? {
        val method = "getLatestTripInfo"
        var result = lastTripInfo
        val lastTripInfoStartTimestamp = lastTripInfo?.tripStartTimestamp ?: -1
        val lastTripInfoWithoutVehicleTagStartTimestamp =
            lastTripInfoWithoutVehicleTag?.tripStartTimestamp ?: -1
        if (lastTripInfoStartTimestamp > lastTripInfoWithoutVehicleTagStartTimestamp) {
            // The let only guards the log; result already holds the tagged trip.
            lastTripInfo?.let {
                debugTagged(
                    TAG,
                    method,
                    "Using last trip with vehicle tag for trip start extrapolation. Trip start timestamp: ${lastTripInfo.tripStartTimestamp}"
                )
            }
        } else {
            lastTripInfoWithoutVehicleTag?.let {
                debugTagged(
                    TAG,
                    method,
                    "Using last trip without vehicle tag for trip start extrapolation. Trip start timestamp: ${lastTripInfoWithoutVehicleTag.tripStartTimestamp}"
                )
            }
            result = lastTripInfoWithoutVehicleTag
        }
        return result
    }
}
