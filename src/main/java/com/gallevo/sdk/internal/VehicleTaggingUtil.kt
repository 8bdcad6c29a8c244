/*
 * Vehicle tagging helpers that serialize scanned beacons to JSON, list the distinct saved vehicle
 * ids and check the vehicle id format. getScannedBeaconsJson reads beacon records from the
 * DataStore between the trip's start and end timestamps and converts each with toJson.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.ScannedBeaconInfo
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object VehicleTaggingUtil {
    @JvmStatic
    fun toJson(scannedBeaconInfo: ScannedBeaconInfo): JSONObject {
        val beaconJSONObject = JSONObject()
        beaconJSONObject.put("uuid", scannedBeaconInfo.uuid.toString())
        beaconJSONObject.put("major", scannedBeaconInfo.major)
        beaconJSONObject.put("minor", scannedBeaconInfo.minor)
        beaconJSONObject.put("rssi", scannedBeaconInfo.rssi)
        beaconJSONObject.put("timestamp", scannedBeaconInfo.timestamp)
        return beaconJSONObject
    }

    @JvmStatic
    fun getVehicleIds(context: Context): List<String> {
        // The set removes duplicate ids across vehicle entries, and mutableSetOf keeps insertion
        // order, so the list follows the stored order.
        return mutableSetOf<String>().apply {
            GallevoSharedPreferences.getInstance(context).getVehicleInfoList().forEach {
                add(it.vehicleId)
            }
        }.toList()
    }

    @JvmStatic
    fun getScannedBeaconsJson(trip: Trip, dataStore: DataStore): JSONArray {
        val beaconInfoList = dataStore.getDataPoints(
            ScannedBeaconInfo::class.java,
            trip.timestamp,
            trip.timestampEnd,
            -1
        )
        val beaconInfoJSONArray = JSONArray()

        if (beaconInfoList.isNotEmpty()) {
            // A JSONException stops the loop, and beacons already added stay in the returned
            // array, which may therefore be partial.
            try {
                for (beaconInfo in beaconInfoList) {
                    beaconInfoJSONArray.put(toJson(beaconInfo))
                }
            } catch (e: JSONException) {
                GallevoLogger.debugWithException(
                    "VehicleTaggingUtil",
                    "getScannedBeaconInfoJsonObjectList",
                    e,
                    "Unable to get list of scanned beacons"
                )
            }
        }

        return beaconInfoJSONArray
    }

    @JvmStatic
    fun isValidVehicleId(vehicleId: String): Boolean {
        // The id must pass SdkUtils.isValidKey and be at most 64 characters, so a 65-character id
        // fails even if the key check passes.
        return SdkUtils.isValidKey(vehicleId) && vehicleId.length <= 64
    }
}
