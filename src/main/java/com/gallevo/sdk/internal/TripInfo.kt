/*
 * Holds one trip's start time, type, end location with its time, partial flag and optional vehicle
 * id, with value equality and a JSON round trip. toJsonString writes each field under its own
 * name, stores the trip type as its numeric value and leaves vehicleId out when it is null.
 * fromJsonString reads the same keys back, maps the number to a TripType and treats an absent
 * vehicleId as null.
 */
package com.gallevo.sdk.internal

import org.json.JSONException
import org.json.JSONObject

class TripInfo(
  val tripStartTimestamp: Long,
  val tripType: TripType,
  val tripEndLocationTimestamp: Long,
  val tripEndLocationLatitude: Double,
  val tripEndLocationLongitude: Double,
  val isPartialTrip: Boolean,
  val vehicleId: String?
) {

  override fun toString(): String {
    return "TripInfo(tripStartTimestamp=$tripStartTimestamp, tripType=$tripType, " +
      "tripEndLocationTimestamp=$tripEndLocationTimestamp, " +
      "tripEndLocationLatitude=$tripEndLocationLatitude, " +
      "tripEndLocationLongitude=$tripEndLocationLongitude," +
      " isPartialTrip=$isPartialTrip, vehicleId=$vehicleId)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TripInfo) return false

    // Every field must match; vehicleId.equals on a nullable receiver is Kotlin's null-safe
    // equals, so two null ids count as equal.
    return tripStartTimestamp.equals(other.tripStartTimestamp) &&
        tripType.equals(other.tripType) &&
        tripEndLocationTimestamp.equals(other.tripEndLocationTimestamp) &&
        tripEndLocationLatitude.equals(other.tripEndLocationLatitude) &&
        tripEndLocationLongitude.equals(other.tripEndLocationLongitude) &&
        isPartialTrip.equals(other.isPartialTrip) &&
        vehicleId.equals(other.vehicleId)
  }

  override fun hashCode(): Int {
    var result: Int = tripStartTimestamp.hashCode()
    result = 31 * result + tripType.hashCode()
    result = 31 * result + tripEndLocationTimestamp.hashCode()
    result = 31 * result + tripEndLocationLatitude.hashCode()
    result = 31 * result + tripEndLocationLongitude.hashCode()
    // The flag adds 1 or 0 and a null vehicleId adds 0, so trips that are equal by equals hash
    // alike.
    result = 31 * result + (if (isPartialTrip) 1 else 0)
    result = 31 * result + (vehicleId?.hashCode() ?: 0)
    return result
  }

  companion object {
    @JvmStatic
    fun fromJsonString(jsonString: String): TripInfo? {
      var tripInfo: TripInfo? = null
      try {
        val jsonObject = JSONObject(jsonString)
        // A missing or mistyped key throws JSONException. If findByValue returns null, !! throws
        // NullPointerException instead, which this catch does not handle.
        tripInfo = TripInfo(
            jsonObject.getLong("tripStartTimestamp"),
            TripType.findByValue(jsonObject.getInt("tripType"))!!,
            jsonObject.getLong("tripEndLocationTimestamp"),
            jsonObject.getDouble("tripEndLocationLatitude"),
            jsonObject.getDouble("tripEndLocationLongitude"),
            jsonObject.getBoolean("isPartialTrip"),
            if (jsonObject.has("vehicleId")) jsonObject.getString("vehicleId") else null
        )
      } catch (exception: JSONException) {
        GallevoLogger.debugWithException("TripInfo\$Companion", "fromJsonString", exception,
            "Exception when converting JSON string to TripInfo")
      }
      // Still null whenever a JSONException was caught.
      return tripInfo
    }

    @JvmStatic
    fun toJsonString(tripInfo: TripInfo): String {
      val jsonObject = JSONObject()
      try {
        jsonObject.put("tripStartTimestamp", tripInfo.tripStartTimestamp)
        jsonObject.put("tripType", tripInfo.tripType.value)
        jsonObject.put("tripEndLocationTimestamp", tripInfo.tripEndLocationTimestamp)
        jsonObject.put("tripEndLocationLatitude", tripInfo.tripEndLocationLatitude)
        jsonObject.put("tripEndLocationLongitude", tripInfo.tripEndLocationLongitude)
        jsonObject.put("isPartialTrip", tripInfo.isPartialTrip)
        if (tripInfo.vehicleId != null) {
          jsonObject.put("vehicleId", tripInfo.vehicleId)
        }
      } catch (exception:JSONException) {
        // After a JSONException, for example a NaN latitude that put rejects, the keys written so
        // far are still returned.
        GallevoLogger.debugWithException("TripInfo\$Companion", "toJsonString", exception,
            "Exception when converting TripInfo to JSON string")
      }
      return jsonObject.toString()
    }
  }
}
