/*
 * Classifies a finished trip on the server. evaluate reads the DVP feature JSON and one GPS fix
 * from each end of the trip's time range from the DataStore. It posts them, with driver, device,
 * build and timezone data, to /sdk/v1/dvp_classify and turns the reply into a TripResult. Every
 * failure yields TripType.Drive with no DetectorInfo, and the status shows where it failed:
 * CLIENT_ERROR for missing or malformed local data and JSON errors, NETWORK_DISABLED or
 * NETWORK_ERROR for the HTTP call, and SERVER_ERROR for a body that is not valid JSON.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MdfDvpClassifier implements TripEvaluator {

  private final Context context;
  private final String driverId;
  /**
   * Supplies both the feature string and the GPS points; every query uses the range from the
   * trip's timestamp to its timestampEnd.
   */
  private final DataStore locationSource;

  public MdfDvpClassifier(final Context context1, final String id,
                          final DataStore source) {
    context = context1;
    driverId = id;
    locationSource = source;
  }

  @NonNull
  @Override
  public final TripResult evaluate(@NonNull final Trip trip) {
    final GallevoSharedPreferences sharedPreferences =
        GallevoSharedPreferences.getInstance(context);

    JSONObject sensorJson;

    final String sensorFeatures =
        locationSource.getDvpFeatures(trip.timestamp, trip.timestampEnd);
    // If no features are stored for the range, the trip cannot be classified and the result counts
    // as a client-side failure.
    if (sensorFeatures == null) {
      return new TripResult(TripResult.TripResultStatus.CLIENT_ERROR, TripType.Drive, null);
    }

    try {
      sensorJson = new JSONObject(sensorFeatures);
    } catch (final JSONException e) {
      return new TripResult(TripResult.TripResultStatus.CLIENT_ERROR, TripType.Drive, null);
    }

    try {
      // Both ends come from the same time range, so a trip with no GPS points returns null for
      // both and ends as CLIENT_ERROR.
      final JSONObject startLocation = buildLocationJson(locationSource, trip, true);
      final JSONObject endLocation = buildLocationJson(locationSource, trip, false);

      if (startLocation == null || endLocation == null) {
        return new TripResult(TripResult.TripResultStatus.CLIENT_ERROR, TripType.Drive, null);
      }

      final JSONObject jsonRequest = new JSONObject();
      // The same native value is sent here and is also stored in the DetectorInfo of a successful
      // result.
      jsonRequest.put("dvp_version", cdetectorlibJNI.sc07df83());
      jsonRequest.put("driver_id", driverId);
      // driver_id is the id given to the constructor, while user_id is read from the stored
      // configuration at call time.
      jsonRequest.put("user_id", sharedPreferences.getGallevoConfiguration().getDriverId());
      jsonRequest.put("device_type", trip.deviceType);
      jsonRequest.put("timestamp", trip.timestamp);
      jsonRequest.put("timestamp_end", trip.timestampEnd);
      jsonRequest.put("dvp_features", sensorJson);
      jsonRequest.put("sdk_build_number", trip.buildNumber);
      jsonRequest.put("start_location", startLocation);
      jsonRequest.put("end_location", endLocation);
      jsonRequest.put("trip_start_reason", trip.tripStartReason.getValue());
      jsonRequest.put("timezone", TimeZone.getDefault().getID());

      final String sdkApiKey = sharedPreferences
          .getGallevoConfiguration().getSdkKey();

      final HttpResponse response = HttpClient.postJson(
          "dvpFeatureGeneration",
          context,
          "/sdk/v1/dvp_classify",
          jsonRequest,
          sdkApiKey);

      // 99 signals that networking is disabled
      if (response.statusCode == 99) {
        return new TripResult(TripResult.TripResultStatus.NETWORK_DISABLED, TripType.Drive, null);
      }

      // Any other status, including other 2xx codes such as 204, is treated as NETWORK_ERROR.
      if (response.statusCode != HttpURLConnection.HTTP_OK) {
        GallevoLogger.debug("MdfDvpClassifierImpl", "processTrip",
          "HTTP Response: " + response.statusCode);
        return new TripResult(TripResult.TripResultStatus.NETWORK_ERROR, TripType.Drive, null);
      }

      final String responseBody = new String(response.body, StandardCharsets.UTF_8);
      JSONObject jsonResponse;
      try {
        jsonResponse = new JSONObject(responseBody);
      } catch (final JSONException e) {
        // Only a body that is not valid JSON maps to SERVER_ERROR. Valid JSON that lacks a
        // required key fails later, as CLIENT_ERROR.
        return new TripResult(TripResult.TripResultStatus.SERVER_ERROR, TripType.Drive, null);
      }

      // getInt throws if dvp_classification is absent, which ends in the outer catch. A number
      // that no TripType matches falls back to Drive, with status OK.
      TripType tripType = TripType.findByValue(jsonResponse.getInt("dvp_classification"));
      if (tripType == null) {
        tripType = TripType.Drive;
      }
      final DetectorInfo detectorInfo = new DetectorInfo(
          cdetectorlibJNI.sc07df83(),
          trip.timestamp,
          true);
      // model_id is required: if it is absent, getString throws and the whole result becomes
      // CLIENT_ERROR.
      detectorInfo.modelEnvironment = OriginType.Server;
      detectorInfo.modelId = jsonResponse.getString("model_id");
      return new TripResult(TripResult.TripResultStatus.OK, tripType, detectorInfo);
    } catch (final JSONException e) {
      return new TripResult(TripResult.TripResultStatus.CLIENT_ERROR, TripType.Drive, null);
    }
  }

  /**
   * Queries the trip's range in ascending order for the start and in descending order for the end,
   * and keeps only the first returned point's latitude and longitude. Returns null when the range
   * holds no GPS point.
   */
  @Nullable
  private JSONObject buildLocationJson(final DataStore locationSource,
                                       final Trip trip,
                                       final boolean isStart) throws JSONException {
    final ArrayList<GPS> gps = locationSource.getDataPoints(GPS.class, trip.timestamp,
        trip.timestampEnd, 1, isStart ? DataStore.SortOrder.ASC : DataStore.SortOrder.DESC);
    if (gps.isEmpty()) {
      return null;
    }
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put("latitude", gps.get(0).latitude);
    jsonObject.put("longitude", gps.get(0).longitude);
    return jsonObject;
  }
}
