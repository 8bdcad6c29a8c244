/*
 * Fills a caller-supplied DriveInfo from the trip stored under a given timestamp. It loads the
 * trip from the DataStore and builds its summary through TripUtil. It then copies identity, type,
 * user mode, phone position, distance and speed fields, and merges trail points and event
 * endpoints into one sorted waypoint list. Events whose prod flag is set become GallevoEvents with
 * severity, speeding or turn details, and ratings, score, extrapolation and vehicle tagging are
 * attached last. A second helper reads the accident callback type from an intent whose action
 * matches the accident action.
 */
package com.gallevo.sdk.internal;

import android.content.Intent;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.PhonePosition;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventSeverity;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoExtrapolationDetails;
import com.gallevo.sdk.GallevoTurnDirection;
import com.gallevo.sdk.GallevoUserMode;
import com.gallevo.sdk.GallevoVehicleTaggingDetails;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.Vehicle;
import com.gallevo.sdk.manager.CollisionEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GallevoIntents {

  /**
   * Returns true once a trip is found and info has been filled, and false after logging when cd is
   * null or holds no trip at tripTimestamp; info is changed in place, and warnings and events are
   * appended to rather than replaced.
   */
  public static boolean populateDriveInfo(DataStore cd, long tripTimestamp, DriveInfo info) {
    if (cd != null) {
      Trip trip = cd.getDataPoint(Trip.class, tripTimestamp);
      if (trip != null) {
        TripSummary summary = TripUtil.buildTripSummary(trip, cd);
        // From here on every field is read from the summary's trip rather than the one loaded from
        // the store.
        trip = summary.trip;
        // The drive id is the trip start timestamp as a decimal string, so a trip starting at 1500
        // gets id "1500".
        info.driveId = Long.valueOf(trip.timestamp).toString();
        info.startTimeMillis = trip.timestamp;
        info.endTimeMillis = trip.timestampEnd;
        // A trip whose end reason is "MaxTripTime" gets an UnexpectedTripDuration warning.
        if (trip.tripEndReason.equals("MaxTripTime")) {
          info.warnings.add(DriveInfo.Warning.UnexpectedTripDuration);
        }
        info.trackingId = TripUtil.emptyToNull(trip.trackingId);
        info.sessionId = TripUtil.emptyToNull(trip.sessionId);
        info.driveType = SdkUtils.getDriveType(trip);
        TripType tripType = trip.tripTypeV2;
        // The vehicle type is set only for DRIVE trips: Motorcycle gives MOTORCYCLE and every
        // other trip type gives CAR; non-drive trips get null.
        info.vehicleType = SdkUtils.getDriveType(trip) != GallevoDriveType.DRIVE ? null
            : tripType == TripType.Motorcycle ? GallevoVehicleType.MOTORCYCLE
                : GallevoVehicleType.CAR;
        tripType = trip.tripTypeV2;
        // Driver and Passenger map directly; any other trip type gives UNAVAILABLE.
        info.userMode = tripType == TripType.Driver ? GallevoUserMode.DRIVER
            : tripType == TripType.Passenger ? GallevoUserMode.PASSENGER
                : GallevoUserMode.UNAVAILABLE;
        MountType phonePosition = trip.phonePosition;
        // Only Mount yields MOUNT; Unknown and every other mount type give UNKNOWN.
        info.phonePosition = phonePosition == MountType.Unknown ? PhonePosition.UNKNOWN
            : phonePosition == MountType.Mount ? PhonePosition.MOUNT
                : PhonePosition.UNKNOWN;
        info.insurancePeriod = TripUtil.toInsurancePeriod(trip.insurancePeriod);
        // For INVALID drives the distance, speeds, waypoints, events, ratings, score and
        // extrapolation details are left as they were in info; vehicle tagging below is still
        // applied.
        if (info.driveType != GallevoDriveType.INVALID) {
          info.distanceMeters = trip.distance;
          info.averageSpeed = trip.averageSpeed;
          info.maxSpeed = trip.maxSpeed;
          List<TripTrail> trail = summary.tripTrail;
          List<Event> events = summary.events;
          List<LocationPointWithTimestamp> waypoints = new ArrayList<>();
          for (TripTrail trailPoint : trail) {
            waypoints.add(new LocationPointWithTimestamp(
                new LocationPoint(trailPoint.latitude, trailPoint.longitude),
                trailPoint.timestamp));
          }
          // Each event with the prod flag set adds two waypoints, its start and its end, on top of
          // the trail points.
          for (Event event : events) {
            if (!event.prod) {
              continue;
            }
            waypoints.add(new LocationPointWithTimestamp(
                new LocationPoint(event.latitudeStart, event.longitudeStart),
                event.timestamp));
            waypoints.add(new LocationPointWithTimestamp(
                new LocationPoint(event.latitudeEnd, event.longitudeEnd),
                event.timestampEnd));
          }
          // The trail points and the event endpoints are added in two separate runs, so the
          // combined list is put in order here with TimestampComparator.
          Collections.sort(waypoints, new TimestampComparator());
          info.waypoints = waypoints;

          // This second pass over the same events builds the public events; it skips those without
          // the prod flag and those CollisionEventHandler reports as a first callback.
          for (Event event : summary.events) {
            if (!event.prod) {
              continue;
            }

            if (CollisionEventHandler.isFirstCallback(event)) {
              continue;
            }

            // Internal types with no public mapping come back null and are dropped at the add step
            // below.
            GallevoEventType eventType = DataTypeMapper.toGallevoEventType(event.eventType);
            GallevoEvent gallevoEvent;
            if (eventType == null) {
              gallevoEvent = null;
            } else {
              gallevoEvent = new GallevoEvent();
              gallevoEvent.eventType = eventType;
              gallevoEvent.startTimestampMillis = event.timestamp;
              gallevoEvent.endTimestampMillis = event.timestampEnd;
              gallevoEvent.startLocation =
                  new LocationPoint(event.latitudeStart, event.longitudeStart);
              gallevoEvent.endLocation = new LocationPoint(event.latitudeEnd, event.longitudeEnd);

              // Only braking and acceleration events carry a severity
              GallevoEventSeverity severity;
              switch (event.eventType) {
                case HardBrake:
                case AggressiveAcceleration: {
                  // The stored int is turned into a GpsPriority. NOT_AVAILABLE, LOW and HIGH map
                  // by name, and any other level falls back to NOT_AVAILABLE.
                  GpsPriority severityLevel = GpsPriority.swigToEnum(event.severity);
                  switch (severityLevel) {
                    case NOT_AVAILABLE:
                      severity = GallevoEventSeverity.NOT_AVAILABLE;
                      break;
                    case LOW:
                      severity = GallevoEventSeverity.LOW;
                      break;
                    case HIGH:
                      severity = GallevoEventSeverity.HIGH;
                      break;
                    default:
                      new IllegalStateException("Unknown severity: " + severityLevel.name());
                      severity = GallevoEventSeverity.NOT_AVAILABLE;
                      break;
                  }
                  break;
                }
                default:
                  severity = GallevoEventSeverity.NOT_AVAILABLE;
                  break;
              }
              gallevoEvent.severity = severity;

              // Speeding details come from the JSON in event.data. Each of the three mph values is
              // multiplied by the same fixed factor, so 60 becomes about 26.82, and a missing key
              // gives -1.0. If event.data cannot be parsed, the error is logged, speedingInfo
              // stays null and the event is still kept.
              if (eventType == GallevoEventType.SPEEDING) {
                try {
                  JSONObject data = new JSONObject(event.data);
                  gallevoEvent.speedingInfo = new GallevoEvent.SpeedingInfo();
                  gallevoEvent.speedingInfo.speedLimit = data.has("speed_limit_mph")
                      ? data.getDouble("speed_limit_mph") * 0.4469444444444444 : -1.0;
                  gallevoEvent.speedingInfo.maxSpeed = data.has("max_user_speed_mph")
                      ? data.getDouble("max_user_speed_mph") * 0.4469444444444444 : -1.0;
                  gallevoEvent.speedingInfo.avgSpeed = data.has("user_speed_mph")
                      ? data.getDouble("user_speed_mph") * 0.4469444444444444 : -1.0;
                } catch (JSONException e) {
                  GallevoLogger.debugTagged("PublicAPIUtility", "getGallevoEvent",
                      "Error parsing speeding event.data %s", e.toString());
                }
              } else if (eventType == GallevoEventType.HARD_TURN) {
                try {
                  // The turn type string is read from event.data under the key supplied by the
                  // native library, and the native library converts it to an int that is then
                  // mapped to TurnDirection. Only HARD_LEFT and HARD_RIGHT set a direction. A
                  // missing key or bad JSON is logged, and the event is kept without a direction.
                  TurnDirection turnType = TurnDirection.swigToEnum(
                      cdetectorlibJNI.CHardTurnEvent_turnTypeFromString(new JSONObject(event.data)
                          .get(cdetectorlibJNI.CHardTurnEvent_turnTypeKey()).toString()));
                  switch (turnType) {
                    case HARD_LEFT:
                      gallevoEvent.turnDirection = GallevoTurnDirection.LEFT;
                      break;
                    case HARD_RIGHT:
                      gallevoEvent.turnDirection = GallevoTurnDirection.RIGHT;
                      break;
                    default:
                      break;
                  }
                } catch (JSONException e) {
                  GallevoLogger.debugTagged("PublicAPIUtility", "getGallevoEvent",
                      "Error parsing hard turn event.data %s", e.toString());
                }
              }
            }
            if (gallevoEvent != null) {
              info.events.add(gallevoEvent);
            }
          }

          // The star ratings are filled only when the summary has an insight.
          TripInsight insight = summary.tripInsight;
          if (insight != null) {
            info.eventRatings.aggressiveAccelerationRating =
                DetectionPolicy.toGallevoStarRating(insight.rapidAccelerationRating);
            info.eventRatings.hardBrakeRating =
                DetectionPolicy.toGallevoStarRating(insight.hardBrakeRating);
            info.eventRatings.hardTurnRating =
                DetectionPolicy.toGallevoStarRating(insight.hardTurnRating);
            info.eventRatings.speedingRating =
                DetectionPolicy.toGallevoStarRating(insight.overSpeedingRating);
            info.eventRatings.phoneHandlingRating =
                DetectionPolicy.toGallevoStarRating(insight.phoneUseRating);
          }
          // The score is scaled to a whole percentage, so 0.873 becomes 87; a missing insight or a
          // negative score gives -1.
          info.score.gallevoScore =
              (insight != null && (insight.gallevoScore >= 0.0)) ? (int) Math
                  .round(insight.gallevoScore * 100) : -1;
          // An extrapolated distance of -1 means there are no extrapolation details, and the field
          // is then left unset.
          boolean hasExtrapolationDetails = trip.extrapolatedDistance != -1;
          if (hasExtrapolationDetails) {
            GallevoExtrapolationDetails extrapolationDetails = new GallevoExtrapolationDetails();
            extrapolationDetails.extrapolatedDistance = trip.extrapolatedDistance;
            extrapolationDetails.estimatedStartLocation =
                new LocationPoint(trip.estimatedStartLocationLatitude,
                    trip.estimatedStartLocationLongitude);
            info.extrapolationDetails = extrapolationDetails;
          }
        }

        // The vehicle tagging details are set for any found trip, including INVALID drives.
        Vehicle vehicle = summary.vehicle;
        if (vehicle != null) {
          info.vehicleTaggingDetails = new GallevoVehicleTaggingDetails(
              vehicle.vehicleId,
              vehicle.isTaggedByBeacon,
              vehicle.isTaggedByBluetoothStereo
          );
        }

        return true;
      } else {
        GallevoLogger.debugTagged("GallevoIntent", "populateDriveInfo",
            "No trip in DB with trip timestamp: %d", tripTimestamp);
      }
    } else {
      GallevoLogger.debugTagged("GallevoIntent", "populateDriveInfo",
          "CentralDataStore is null");
    }
    return false;
  }

  /**
   * Returns UNKNOWN for intents with any other action; a missing callback extra passes -1 to
   * getCallbackType.
   */
  public static CallbackType parseAccidentCallback(Intent intent) {
    if (!"com.gallevo.sdk.accident".equals(intent.getAction())) {
      return CallbackType.UNKNOWN;
    }
    return CallbackType.getCallbackType(
        intent.getIntExtra("accident_callback_key", -1));
  }
}
