/*
 * Holds one trip-classification record keyed by driver id and start timestamp, along with
 * per-component DetectionResult entries and blob ids, and converts it to and from a JSONObject.
 * Both directions are tolerant: each failing field is logged and replaced by a default, such as an
 * empty string, -1, -2 or an empty collection, instead of aborting the whole row. equals and
 * hashCode compare five scalar fields and ignore the component map and blob ids, while isSameKey
 * compares only the driver id and start timestamp.
 */
package com.gallevo.sdk.internal

import android.util.Log
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * blobIds is the list passed in and is not copied, so addBlobId changes that same list.
 */
class TripClassificationRow(
  var driverId: String,
  var timestamp: Long,
  var timestampEnd: Long,
  var ptcRequestId: String,
  var ptcTripType: Int,
  private val componentDataMap: HashMap<String, DetectionResult>,
  val blobIds: ArrayList<String>
) {

  fun toJson(): JSONObject {
    val rowJson = JSONObject()
    try {
      rowJson.put("driverId", driverId)
      rowJson.put("timestamp", timestamp)
      rowJson.put("timestampEnd", timestampEnd)
      rowJson.put("ptcRequestId", ptcRequestId)
      rowJson.put("ptcTripType", ptcTripType)
      // componentDataToJson skips any entry whose toJson throws and keeps the rest.
      rowJson.put("componentDataMap", componentDataToJson())
      rowJson.put("blobIds", JSONArray(blobIds))
    } catch (e: JSONException) {
      GallevoLogger.debugTagged(
        "MdfTripClassificationDataStoreRow", "toJson", Log.getStackTraceString(e)
      )
    }
    return rowJson
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as TripClassificationRow
    // componentDataMap and blobIds are left out, so rows that differ only in them are equal, and
    // hashCode uses the same five fields to keep the two consistent.
    return timestamp == that.timestamp && timestampEnd == that.timestampEnd &&
        driverId == that.driverId && ptcRequestId == that.ptcRequestId
        && ptcTripType == that.ptcTripType
  }

  override fun hashCode(): Int {
    return Objects.hash(driverId, timestamp, timestampEnd, ptcRequestId, ptcTripType)
  }

  fun addBlobId(blobId: String) {
    blobIds.add(blobId)
  }

  private fun componentDataToJson(): JSONObject {
    val componentDataJson = JSONObject()
    for ((key, value) in componentDataMap) {
      try {
        componentDataJson.put(key, value.toJson())
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow",
          "createComponentDataJson",
          Log.getStackTraceString(e)
        )
      }
    }
    return componentDataJson
  }

  companion object {
    /**
     * The defaults of end -1, an empty request id and trip type -2 match what fromJson uses for
     * missing fields.
     */
    fun create(driverId: String, timestamp: Long): TripClassificationRow {
      return TripClassificationRow(
        driverId, timestamp, -1L, "", -2,
        HashMap<String, DetectionResult>(), ArrayList<String>()
      )
    }

    @JvmStatic
    fun isSameKey(a: TripClassificationRow, b: TripClassificationRow): Boolean {
      // This is looser than equals: rows with the same driver and start but a different end or
      // request id still share a key.
      return (a.driverId == b.driverId) && (a.timestamp == b.timestamp)
    }

    @JvmStatic
    fun fromJson(rowJson: JSONObject): TripClassificationRow {
      var driverId = ""
      try {
        driverId = rowJson.getString("driverId")
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      // Each field is read in its own try, so a missing "timestampEnd" yields -1 while every other
      // field is still parsed.
      var timestamp: Long = -1L
      try {
        timestamp = rowJson.getLong("timestamp")
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      var timestampEnd: Long = -1L
      try {
        timestampEnd = rowJson.getLong("timestampEnd")
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      var ptcRequestId = ""
      try {
        ptcRequestId = rowJson.getString("ptcRequestId")
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      var ptcTripType = -2
      try {
        ptcTripType = rowJson.getInt("ptcTripType")
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      var componentDataMap = HashMap<String, DetectionResult>()
      try {
        componentDataMap = parseComponentDataMap(
          rowJson.getJSONObject("componentDataMap")
        )
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      var blobIds = ArrayList<String>()
      try {
        val blobIdsJsonArray = rowJson.getJSONArray("blobIds")
        // optString returns text for every index, converting values that are not strings, so one
        // odd element does not abort the list.
        blobIds = ArrayList<String>()
        for (i in 0 until blobIdsJsonArray.length()) {
          blobIds.add(blobIdsJsonArray.optString(i))
        }
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          "MdfTripClassificationDataStoreRow", "fromJson", Log.getStackTraceString(e)
        )
      }

      return TripClassificationRow(
        driverId, timestamp, timestampEnd, ptcRequestId,
        ptcTripType, componentDataMap, blobIds
      )
    }

    private fun parseComponentDataMap(componentDataMapJson: JSONObject):
        HashMap<String, DetectionResult> {
      val map = HashMap<String, DetectionResult>()
      val keys = componentDataMapJson.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        val componentDataJson: JSONObject = componentDataMapJson.optJSONObject(key)
        // Each of the three fields is optional, so {"verdict":1} produces DetectionResult(1, null,
        // null).
        var verdict: Int? = null
        var probability: Double? = null
        var opaqueData: String? = null
        try {
          verdict = componentDataJson.getInt("verdict")
        } catch (ignored: JSONException) {
        }
        try {
          probability = componentDataJson.getDouble("probability")
        } catch (ignored: JSONException) {
        }
        try {
          opaqueData = componentDataJson.getString("opaqueData")
        } catch (ignored: JSONException) {
        }
        map[key] = DetectionResult(verdict, probability, opaqueData)
      }
      return map
    }
  }
}
