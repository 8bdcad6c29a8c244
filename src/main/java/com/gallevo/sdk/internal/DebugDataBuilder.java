/*
 * Turns SDK and trip events into JSON debug records and queues them in a DebugDataStore. Most save
 * methods build a base object with buildBaseJson, add event fields plus an extra object, and hand
 * both to enqueueRecord. SDK installation info is also kept in GallevoSharedPreferences, so an
 * unchanged copy within 30 days of the stored one is skipped.
 */
package com.gallevo.sdk.internal;

import android.os.Build;

import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.Iterator;
import java.util.TimeZone;

import kotlin.KotlinVersion;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugDataBuilder {

  /**
   * Destination for every record built here; enqueueRecord is the only method that writes to it.
   */
  private final DebugDataStore dataQueue;
  /**
   * Supplies driver id and SDK key for the base JSON of the instance save methods, except
   * installation info, which uses the preferences passed in.
   */
  private final GallevoSharedPreferences driverDatabase;

  public DebugDataBuilder(DebugDataStore queue, GallevoSharedPreferences database) {
    dataQueue = queue;
    driverDatabase = database;
  }

  /**
   * All save methods funnel through here: eventType names the record kind, json holds the common
   * fields and extra the event-specific ones.
   */
  public void enqueueRecord(String eventType, JSONObject json, JSONObject extra) {
    dataQueue.save(new DebugDataStore.DebugDataItem(eventType, json, extra));
  }

  /**
   * Builds installation info and compares it with the copy stored in preferences; it is queued and
   * the stored copy overwritten only when shouldSaveCurrentSdkInstallationInfo agrees.
   */
  public void saveSdkInstallationInfo(GallevoSharedPreferences sharedPreferences, long time) {
    try {
      JSONObject base = new JSONObject();
      base.put("driverId", sharedPreferences.getDriverId());
      base.put("timestamp", time);
      base.put("buildNumber", SdkUtils.getSdkVersion());
      base.put("applicationId", SdkConfigUtil.parseSdkKey(sharedPreferences.getSdkConfig().sdkKey).applicationId);
      base.put("osVersion", AndroidApiHelper.apiVersion);
      base.put("deviceType", Build.MANUFACTURER + "-" + Build.MODEL);
      base.put("timezone", TimeZone.getDefault().getID());

      JSONObject extra = new JSONObject();
      JSONObject appSource = new JSONObject();
      // Only the Kotlin runtime version is recorded as a dependency.
      appSource.put("kotlin", KotlinVersion.CURRENT.toString());
      extra.put("dependencies", appSource);

      // extra is nested under a value key so the merged object keeps the event-specific part in
      // one place.
      JSONObject valueObject = new JSONObject();
      valueObject.put("value", extra);

      // Copies the base keys and then value into one flat object; a later key would overwrite an
      // earlier one, though base never holds value.
      JSONObject[] jsonObjects = {base, valueObject};
      JSONObject mergedObject = new JSONObject();
      for (JSONObject obj : jsonObjects) {
        Iterator keys = obj.keys();
        while(keys.hasNext()){
          String key = (String)keys.next();
          mergedObject.put(key, obj.get(key));
        }
      }

      // This merged string, timestamp included, is both the comparison input and what gets stored.
      String currentSdkInstallationInfo = mergedObject.toString();

      boolean shouldSaveCurrentSdkInstallationInfo = shouldSaveCurrentSdkInstallationInfo(
          sharedPreferences.getSdkInstallationInfo(), currentSdkInstallationInfo);

      if (shouldSaveCurrentSdkInstallationInfo) {
        GallevoLogger.debugTagged("DebugDataManager", "saveSdkInstallationInfo",
            "Saving sdk installation info to debug data");
        // The queued record gets base and extra separately, while preferences get the merged
        // string.
        enqueueRecord("SdkInstallationInfo", base, extra);
        // Stored only after queuing, so the next comparison is against the last info actually
        // queued.
        sharedPreferences.setSdkInstallationInfo(currentSdkInstallationInfo);
      }
    } catch (JSONException e) {
      GallevoLogger.errorWithException("saveSdkInstallationInfo", e,
          "Error while saving sdk installation info to debug data");
    }
  }

  /**
   * Records one named number for a trip; the record time is now, while tripTimestamp ties it to
   * the trip.
   */
  public void saveTripInternalData(String key, long data, long tripTimestamp) {
    try {
      JSONObject json = buildBaseJson(driverDatabase, Clock.currentTimeMillis());
      json.put("tripTimestamp", tripTimestamp);

      JSONObject extra = new JSONObject();
      extra.put(key, data);

      enqueueRecord("TripInternalData", json, extra);
    } catch (JSONException e) {
      GallevoLogger.errorWithException("saveTripInternalData", e,
          "Error while saving trip internal data to debug data");
    }
  }

  public void saveAccidentCallbackDelay(long tripTimestamp,
                                        long timestamp,
                                        long preAccidentCallbackTime,
                                        long postAccidentCallbackTime,
                                        CallbackType collisionCallbackType) {
    // UNKNOWN callback types produce no record and no log.
    if (collisionCallbackType == CallbackType.UNKNOWN){
      return;
    }

    GallevoLogger.debugTagged("DebugDataManager", "saveAccidentCallbackDelay",
        "Saving collision debug data for : " + tripTimestamp + ", type:" +
            collisionCallbackType.getValue());
    JSONObject data = buildBaseJson(driverDatabase, timestamp);
    JSONObject extra = new JSONObject();

    // A JSON failure here is only logged; the record is still queued below with whatever fields
    // were added before the failure.
    try {
      data.put("subType", SensorNames.NAMES.get(LocationEventSource.CollisionCallbackDelay));
      data.put("tripTimestamp", tripTimestamp);

      extra.put("callbackType",
          CallbackType.getCCollisionTypeString(collisionCallbackType));
      extra.put("eventTimestamp", timestamp);
      extra.put("appCallbackTimestamp", preAccidentCallbackTime);
      extra.put("appCallbackReturnTimestamp", postAccidentCallbackTime);
    } catch (JSONException e) {
      GallevoLogger.debugWithException("DebugDataManager", "saveAccidentCallbackDelay", e,
          ExceptionMessages.appendMessage(e,
              Strings.startBuilder("Error saving accident callback delay debug data: ")));
    }

    enqueueRecord("SdkInstrumentation", data, extra);
  }

  /**
   * Unlike the callback-delay record, this one is queued inside the try, so a JSON failure queues
   * nothing.
   */
  public void saveTripStartExtrapolationDetails(Trip trip, TripStartExtrapolationDetails details) {
    JSONObject data = buildBaseJson(driverDatabase, Clock.currentTimeMillis());
    JSONObject extra = new JSONObject();

    try {
      data.put("subType", "TripStartExtrapolation");
      data.put("tripTimestamp", trip.timestamp);

      TripInfo lastTripInfo = details.getLastTripInfo();
      extra.put("lastTripTimestamp", lastTripInfo.getTripStartTimestamp());
      extra.put("lastTripEndLocationLatitude", lastTripInfo.getTripEndLocationLatitude());
      extra.put("lastTripEndLocationLongitude", lastTripInfo.getTripEndLocationLongitude());
      extra.put("lastTripType", lastTripInfo.getTripType().value);
      extra.put("lastTripTaggedVehicle", lastTripInfo.getVehicleId());
      extra.put("computedExtrapolatedDistance", details.getExtrapolatedDistance());

      enqueueRecord("TripInternalData", data, extra);
    } catch (JSONException e) {
      GallevoLogger.debugWithException("DebugDataManager", "saveTripStartExtrapolationDetails", e,
          "Error when saving trip start extrapolation details json");
    }
  }

  /**
   * Builds the base json of a trip record with device details.
   *
   * @param database    preferences containing the driver id
   * @param timestamp   of the json
   * @param timestampEnd of the json
   *
   * @return json with base trip.
   */
  public static JSONObject buildTripJson(
      GallevoSharedPreferences database, long timestamp, long timestampEnd) {
    // Trip-level base: adds timestampEnd, device and timezone details and version 1, unlike the
    // version 3 base below.
    JSONObject json = new JSONObject();
    try {
      json.put("driverId", database.getDriverId());
      json.put("timestamp", timestamp);
      json.put("timestampEnd", timestampEnd);
      json.put("buildNumber", SdkUtils.getSdkVersion());
      json.put("applicationId", SdkConfigUtil.parseSdkKey(database.getSdkConfig().sdkKey).applicationId);
      json.put("deviceVersion", AndroidApiHelper.apiVersion);
      json.put("deviceType", Build.MANUFACTURER + "-" + Build.MODEL);
      json.put("timezone", TimeZone.getDefault().getID());
      json.put("version", 1);
    } catch (JSONException ignored) {
      // ignored
    }

    // On a JSON failure the partly filled object is returned, never null.
    return json;
  }

  /**
   * Builds the base json of a debug data record.
   *
   * @param database preferences containing the driver id
   * @param timestamp of the json
   *
   * @return json with base data.
   */
  public static JSONObject buildBaseJson(GallevoSharedPreferences database, long timestamp) {
    // Minimal base shared by the debug records in this class; it carries version 3, while
    // buildTripJson uses 1.
    JSONObject json = new JSONObject();

    try {
      json.put("driverId", database.getDriverId());
      json.put("timestamp", timestamp);
      json.put("buildNumber", SdkUtils.getSdkVersion());
      json.put("applicationId", SdkConfigUtil.parseSdkKey(database.getSdkConfig().sdkKey).applicationId);
      json.put("version", 3);
    } catch (JSONException ignored) {
      // ignored
    }

    return json;
  }

  /**
   * Returns true when nothing is stored, when the stored text cannot be parsed or lacks a
   * timestamp, when anything besides the timestamp differs, or when at least 30 days have passed.
   */
  private boolean shouldSaveCurrentSdkInstallationInfo(
      final String lastSdkInstallationInfo, final String currentSdkInstallationInfo) {
    // if last installation info is null. Saving current sdk installation info.
    if (lastSdkInstallationInfo == null) {
      return true;
    }

    try {
      JSONObject lastJsonObject = new JSONObject(lastSdkInstallationInfo);
      // getLong throws JSONException when the key is missing, which the catch turns into a save.
      long last = lastJsonObject.getLong("timestamp");
      // removing 'timestamp' from last installation object
      lastJsonObject.remove("timestamp");

      // The objects are compared as serialized text, so key order counts as well as values.
      JSONObject currentJsonObject = new JSONObject(currentSdkInstallationInfo);
      long current = currentJsonObject.getLong("timestamp");
      // removing 'timestamp' from current installation object
      currentJsonObject.remove("timestamp");

      // if time-stampRemoved current & last sdk installation info are not equal, then we are saving
      // current sdk installation info.
      boolean areTimeStampRemovedJsonObjectsEqual =
          currentJsonObject.toString().equals(lastJsonObject.toString());
      if (!areTimeStampRemovedJsonObjectsEqual) {
        return true;
      }

      // if immediate last sdk installation info & current sdk installation info time difference
      // is less than 30 days, then we should not save current sdk installation info in debug data.
      long elapsedTime = current - last;
      // 2592000000 ms is 30 × 24 × 3600 × 1000. Example: identical info stored at 0 and now at
      // 864000000 (10 days) gives false; at exactly 2592000000 it gives true.
      if (elapsedTime < 2592000000L) {
        return false;
      }

      return true;
    } catch (JSONException e) {
      GallevoLogger.errorWithException("shouldSaveCurrentSdkInstallationInfo", e,
          "JSON exception while comparing last and current sdk installation info");
      // A parse failure favours saving, so unreadable stored info is replaced by the current text.
      return true;
    }
  }
}
