/*
 * Maps vehicle types, impact directions, collision severities, accident confidence and star
 * ratings between the public Gallevo enums, the internal enums and the native detector's SWIG
 * types, and maps internal event types to and from detector event types. Null or unlisted inputs
 * mostly fall back to a default such as Car, Unknown or NA, but some switches require a non-null
 * argument. It also decides, per event type, whether the device can run that detector, either from
 * DeviceInfo sensor flags or from the Android SensorManager. It resolves detector names from a
 * fixed car list or from cdetectorlibJNI, converts Event records to and from CEvent and
 * CCollisionEvent, filters accident events by level, and builds mock accident events whose payload
 * carries an accidentId from buildAccidentId.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoCollisionSeverity;
import com.gallevo.sdk.GallevoDirectionOfImpact;
import com.gallevo.sdk.GallevoStarRating;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.cdetectorlib.CCollisionEvent;
import com.gallevo.sdk.cdetectorlib.CEvent;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between event, vehicle, collision and rating types, and checks for which events
 * the device supports.
 */
public final class DetectionPolicy {

  /**
   * Null and any value other than CAR or MOTORCYCLE map to Car, so callers always get a usable
   * vehicle type.
   */
  public static VehicleType fromVehicleType(GallevoVehicleType vehicleType) {
    if (vehicleType == null) {
      return VehicleType.Car;
    }
    switch (vehicleType) {
      case CAR:
        return VehicleType.Car;
      case MOTORCYCLE:
        return VehicleType.Motorcycle;
    }
    return VehicleType.Car;
  }

  /**
   * Inverse of fromVehicleType, with the same Car/CAR fallback for null or unlisted values.
   */
  public static GallevoVehicleType toVehicleType(VehicleType vehicleType) {
    if (vehicleType == null) {
      return GallevoVehicleType.CAR;
    }
    switch (vehicleType) {
      case Car:
        return GallevoVehicleType.CAR;
      case Motorcycle:
        return GallevoVehicleType.MOTORCYCLE;
    }
    return GallevoVehicleType.CAR;
  }

  /**
   * Produces the detector-side vehicle type whose swigValue getEventName passes to the native name
   * lookup; null falls back to CAR.
   */
  public static DetectorVehicleType toSdkVehicleType(VehicleType vehicleType) {
    if (vehicleType == null) {
      return DetectorVehicleType.CAR;
    }
    switch (vehicleType) {
      case Car:
        return DetectorVehicleType.CAR;
      case Motorcycle:
        return DetectorVehicleType.MOTORCYCLE;
    }
    return DetectorVehicleType.CAR;
  }

  /**
   * There is no null check here, so a null argument throws NullPointerException at the switch;
   * every non-null value other than MOTORCYCLE becomes Car.
   */
  public static VehicleType fromSdkVehicleType(DetectorVehicleType vehicleType) {
    switch (vehicleType) {
      case MOTORCYCLE:
        return VehicleType.Motorcycle;
      default:
        return VehicleType.Car;
    }
  }

  /**
   * Null, UNKNOWN and any unlisted native direction all yield ImpactDirection.Unknown.
   */
  public static ImpactDirection fromCImpactDirection(
      CCollisionEvent.Direction cImpactDirection) {
    if (cImpactDirection == null) {
      return ImpactDirection.Unknown;
    }

    switch (cImpactDirection) {
      case BROADSIDE:
        return ImpactDirection.Broadside;
      case FRONT:
        return ImpactDirection.Front;
      case REAR:
        return ImpactDirection.Rear;
      case UNKNOWN:
      default:
        return ImpactDirection.Unknown;
    }
  }

  /**
   * Same mapping as fromCImpactDirection, but onto the public GallevoDirectionOfImpact enum, so
   * the two must be kept in step when a direction is added.
   */
  public static GallevoDirectionOfImpact toDirectionOfImpact(
      CCollisionEvent.Direction cImpactDirection) {
    if (cImpactDirection == null) {
      return GallevoDirectionOfImpact.UNKNOWN;
    }

    switch (cImpactDirection) {
      case FRONT:
        return GallevoDirectionOfImpact.FRONT;
      case REAR:
        return GallevoDirectionOfImpact.REAR;
      case BROADSIDE:
        return GallevoDirectionOfImpact.BROADSIDE;
      default:
        return GallevoDirectionOfImpact.UNKNOWN;
    }
  }

  /**
   * Reverse of toDirectionOfImpact; null or unlisted values become the native UNKNOWN.
   */
  public static CCollisionEvent.Direction toCImpactDirection(GallevoDirectionOfImpact impactDirection) {
    if (impactDirection == null) {
      return CCollisionEvent.Direction.UNKNOWN;
    }

    switch (impactDirection) {
      case BROADSIDE:
        return CCollisionEvent.Direction.BROADSIDE;
      case FRONT:
        return CCollisionEvent.Direction.FRONT;
      case REAR:
        return CCollisionEvent.Direction.REAR;
      case UNKNOWN:
      default:
        return CCollisionEvent.Direction.UNKNOWN;
    }
  }

  /**
   * Native severity to internal; null and UNKNOWN give Unknown.
   */
  public static CollisionSeverity fromCCollisionSeverity(CCollisionEvent.Severity severity) {
    if (severity == null) {
      return CollisionSeverity.Unknown;
    }
    switch (severity) {
      case HIGH:
        return CollisionSeverity.High;
      case LOW:
        return CollisionSeverity.Low;
      case UNKNOWN:
      default:
        return CollisionSeverity.Unknown;
    }
  }

  /**
   * Reverse of fromCCollisionSeverity, so High, Low and Unknown survive a native round trip
   * unchanged; null maps to UNKNOWN.
   */
  public static CCollisionEvent.Severity toCCollisionSeverity(CollisionSeverity severity) {
    if (severity == null) {
      return CCollisionEvent.Severity.UNKNOWN;
    }

    switch (severity) {
      case High:
        return CCollisionEvent.Severity.HIGH;
      case Low:
        return CCollisionEvent.Severity.LOW;
      case Unknown:
      default:
        return CCollisionEvent.Severity.UNKNOWN;
    }
  }

  /**
   * Public severity to internal, with the same Unknown fallback for null.
   */
  public static CollisionSeverity fromCollisionSeverity(GallevoCollisionSeverity severity) {
    if (severity == null) {
      return CollisionSeverity.Unknown;
    }
    switch (severity) {
      case HIGH:
        return CollisionSeverity.High;
      case LOW:
        return CollisionSeverity.Low;
      case UNKNOWN:
      default:
        return CollisionSeverity.Unknown;
    }
  }

  /**
   * Together with fromCollisionSeverity, this round-trips HIGH, LOW and UNKNOWN between the public
   * and internal enums.
   */
  public static GallevoCollisionSeverity toCollisionSeverity(CollisionSeverity severity) {
    if (severity == null) {
      return GallevoCollisionSeverity.UNKNOWN;
    }

    switch (severity) {
      case High:
        return GallevoCollisionSeverity.HIGH;
      case Low:
        return GallevoCollisionSeverity.LOW;
      case Unknown:
      default:
        return GallevoCollisionSeverity.UNKNOWN;
    }
  }

  /**
   * Only GpsPriority.HIGH counts as high confidence; every other priority gives LOW. gpsPriority
   * must be non-null, since switching on a null enum throws NullPointerException.
   */
  public static GallevoAccidentConfidence toAccidentConfidence(GpsPriority gpsPriority) {
    switch (gpsPriority) {
      case HIGH:
        return GallevoAccidentConfidence.HIGH;
      default:
        return GallevoAccidentConfidence.LOW;
    }
  }

  /**
   * The trailing return covers any value the switch does not list. starRating must be non-null for
   * the same reason as in toAccidentConfidence.
   */
  public static GallevoStarRating toGallevoStarRating(StarRatingLevel starRating) {
    switch (starRating) {
      case FIVE:
        return GallevoStarRating.FIVE;
      case FOUR:
        return GallevoStarRating.FOUR;
      case THREE:
        return GallevoStarRating.THREE;
      case TWO:
        return GallevoStarRating.TWO;
      case ONE:
        return GallevoStarRating.ONE;
      case NA:
        return GallevoStarRating.NOT_AVAILABLE;
    }
    return GallevoStarRating.NOT_AVAILABLE;
  }

  /**
   * Null and unlisted native ratings both give NA.
   */
  public static StarRatingLevel toStarRatingLevel(SwigEnum starRating) {
    if (starRating == null) {
      return StarRatingLevel.NA;
    }
    switch (starRating) {
      case ONE:
        return StarRatingLevel.ONE;
      case TWO:
        return StarRatingLevel.TWO;
      case THREE:
        return StarRatingLevel.THREE;
      case FOUR:
        return StarRatingLevel.FOUR;
      case FIVE:
        return StarRatingLevel.FIVE;
      case NA:
        return StarRatingLevel.NA;
    }
    return StarRatingLevel.NA;
  }

  /**
   * Accident and NearAccident become Collision and NearCollision. Unlisted types return null,
   * which getEventName treats as having no native name and toCEvent passes through as the event
   * type. The argument must be non-null.
   */
  public static EventType toDetectorType(InternalEventType gallevoEventType) {
    switch (gallevoEventType) {
      case AggressiveAcceleration:
        return EventType.AggressiveAcceleration;
      case PhoneUse:
        return EventType.PhoneUse;
      case DeviceInMount:
        return EventType.DeviceInMount;
      case HardBrake:
        return EventType.HardBrake;
      case OverSpeeding:
        return EventType.OverSpeeding;
      case Accident:
        return EventType.Collision;
      case NearAccident:
        return EventType.NearCollision;
      case HardTurn:
        return EventType.HardTurn;
      case StopSignViolation:
        return EventType.StopSignViolation;
      case PhoneTap:
        return EventType.PhoneTap;
      case HandsFreePhoneCall:
        return EventType.HandsFreePhoneCall;
      case PassiveDistraction:
        return EventType.PassiveDistraction;
      default:
        return null;
    }
  }

  /**
   * Inverse of toDetectorType, returning null for detector types with no internal counterpart;
   * fromCEvent hands that null to the Event builder.
   */
  public static InternalEventType toEventType(EventType detectorType) {
    switch (detectorType) {
      case AggressiveAcceleration:
        return InternalEventType.AggressiveAcceleration;
      case PhoneUse:
        return InternalEventType.PhoneUse;
      case DeviceInMount:
        return InternalEventType.DeviceInMount;
      case HardBrake:
        return InternalEventType.HardBrake;
      case OverSpeeding:
        return InternalEventType.OverSpeeding;
      case Collision:
        return InternalEventType.Accident;
      case NearCollision:
        return InternalEventType.NearAccident;
      case HardTurn:
        return InternalEventType.HardTurn;
      case StopSignViolation:
        return InternalEventType.StopSignViolation;
      case PhoneTap:
        return InternalEventType.PhoneTap;
      case HandsFreePhoneCall:
        return InternalEventType.HandsFreePhoneCall;
      case PassiveDistraction:
        return InternalEventType.PassiveDistraction;
      default:
        return null;
    }
  }

  /**
   * Returns the detector name for an event type, or null when none is known.
   * Car events use the built-in names first, the rest are looked up in cdetectorlib.
   */
  public static String getEventName(VehicleType vehicleType, InternalEventType internalEventType) {
    // For Car, PhoneTap, PhoneUse and HardBrake resolve to fixed names without calling native
    // code; every other pair falls through to the native lookup.
    String name = null;
    if (vehicleType == VehicleType.Car) {
      switch (internalEventType) {
        case PhoneTap:
          name = "sdk_phone_tap_v2";
          break;
        case PhoneUse:
          name = "sdk_phoneuse_v1";
          break;
        case HardBrake:
          name = "sdk_hard_brake_v1";
          break;
      }

      if (name != null) {
        return name;
      }
    }
    // An event type with no detector mapping skips the native call and yields null.
    EventType eventType = toDetectorType(internalEventType);
    if (eventType != null) {
      name = cdetectorlibJNI.sa65689f__SWIG_0(toSdkVehicleType(vehicleType).swigValue(), eventType.swigValue());
      // An empty native result is treated as "no name" and falls through to return null.
      if (!name.isEmpty()) {
        return name;
      }
    }
    return null;
  }

  /**
   * Any event type not listed returns false without logging. Listed types check DeviceInfo sensor
   * flags or a detector's own eligibility test, and the result is logged. Only Accident consults
   * the Android SensorManager through context instead of DeviceInfo.
   */
  public static boolean isSupportedOnDevice(
      InternalEventType eventType, DeviceInfo deviceInfo, Context context) {
    boolean ret;
    switch (eventType) {
      case PhoneTap:
        ret = deviceInfo.hasGps() && deviceInfo.hasGyroscope() && deviceInfo.hasAccelerometer();
        break;
      case HardBrake:
        ret = HardBrakeDetector.isSensorReady(deviceInfo);
        break;
      case AggressiveAcceleration:
        ret = deviceInfo.hasAccelerometer() && deviceInfo.hasGps();
        break;
      case PhoneUse:
      case HandsFreePhoneCall:
      case PassiveDistraction:
        ret = PhoneUseDetector.isEligible(deviceInfo);
        break;
      case DeviceInMount:
        ret =
            deviceInfo.hasAccelerometer() && deviceInfo.hasGps() && deviceInfo.hasGyroscope();
        break;
      case OverSpeeding:
        ret = SpeedingDetector.isUsable(deviceInfo);
        break;
      case Accident:
        ret = hasRequiredSensors(context);
        break;
      case HardTurn:
        ret = deviceInfo.hasGps() && deviceInfo.hasGyroscope() && deviceInfo.hasAccelerometer()
            && deviceInfo.hasMagnetometer();
        break;
      case StopSignViolation:
        ret = deviceInfo.hasGps();
        break;
      default:
        return false;
    }
    GallevoLogger.debugTagged("EventManagerUtil", "isSupportedOnDevice",
        eventType.name() + " isSupported on device: " + ret);
    return ret;
  }

  /**
   * The && chain short-circuits, so getMaximumRange is reached only when a default accelerometer
   * exists. For example, an accelerometer with a maximum range of 39.2 m/s^2 passes, while one
   * capped at 19.0 fails.
   */
  public static boolean hasRequiredSensors(Context context) {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    // Needs a magnetometer and an accelerometer whose range reaches at least 19.6 m/s^2 (about 2 g).
    return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
        && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
        && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        .getMaximumRange() >= 19.6;
  }

  /**
   * Copies each positional field of the Event into a native CEvent. The int severity is turned
   * back into a GpsPriority with swigToEnum, and an event type with no detector mapping becomes a
   * null CEvent type.
   */
  public static CEvent toCEvent(Event event) {
    EventType eventType = toDetectorType(event.eventType);
    return new CEvent(eventType, event.eventDetectorId, event.timestamp,
        event.timestampEnd, event.latitudeStart, event.longitudeStart,
        event.latitudeEnd, event.longitudeEnd,
        GpsPriority.swigToEnum(event.severity), event.data);
  }

  /**
   * Reverse of toCEvent: severity is stored back as the GpsPriority's swigValue. notifyUsers has
   * no CEvent counterpart, so the caller supplies it.
   */
  public static Event fromCEvent(CEvent cevent, boolean notifyUsers) {
    InternalEventType eventType = toEventType(cevent.getEventType());
    String eventDetectorId = cevent.getEventDetectorId();
    return new Event
        .Builder(eventType, eventDetectorId, cevent.getTimestamp(), notifyUsers)
        .setData(cevent.getData())
        .setSeverity(cevent.getSeverity().swigValue())
        .setStartLocation(cevent.getLatitudeStart(), cevent.getLongitudeStart())
        .setEndLocation(cevent.getLatitudeEnd(), cevent.getLongitudeEnd())
        .setTimestampEnd(cevent.getTimestampEnd())
        .build();
  }

  /**
   * Only NearAccident events can qualify. Their int severity is read as a GpsPriority and must map
   * to HIGH confidence through toAccidentConfidence.
   */
  public static boolean isHighConfidenceNearAccident(Event event) {
    if (event.eventType != InternalEventType.NearAccident) {
      return false;
    }

    GallevoAccidentConfidence accidentConfidence =
        toAccidentConfidence(GpsPriority.swigToEnum(event.severity));
    return accidentConfidence == GallevoAccidentConfidence.HIGH;
  }

  /**
   * Returns whether an accident or near-accident event passes the given accident level filter.
   */
  public static boolean matchesFilter(AccidentLevel accidentFilter, Event event) {
    // Events of any other type never match, whatever the filter. For example, a NearAccident with
    // LOW severity matches All, but neither Accident nor HighSeverityNearAccident.
    if (event.eventType == InternalEventType.Accident
        || event.eventType == InternalEventType.NearAccident) {
      switch (accidentFilter) {
        case Accident:
          return event.eventType == InternalEventType.Accident;
        case HighSeverityNearAccident:
          return event.eventType == InternalEventType.Accident
              || isHighConfidenceNearAccident(event);
        case All:
          return true;
      }
    }
    return false;
  }

  /**
   * Builds an Accident event at a single point, with the same start and end location, detector id
   * mock_collision and HIGH or LOW severity taken from confidence. If putting accidentId throws
   * JSONException, the data becomes an empty string. locationPoint must be non-null.
   */
  public static Event createMockAccidentEvent(long timestamp, GallevoAccidentConfidence confidence,
      LocationPoint locationPoint) {
    JSONObject accidentPayload = new JSONObject();
    try {
      // This relies on a live GallevoImpl instance with a database; without one the call fails
      // before any JSON error can occur.
      accidentPayload.put("accidentId",
          buildAccidentId(timestamp, GallevoImpl.peekInstance().getDatabase().getDriverId()));
    } catch (JSONException e) {
      GallevoLogger.debugTagged("EventManagerUtil", "getFakeAccidentEvent",
          "Cannot add accident id to fake event");
      accidentPayload = null;
    }
    return new Event.Builder(InternalEventType.Accident, "mock_collision",
        timestamp, true).setSeverity(
            (confidence == GallevoAccidentConfidence.HIGH ? GpsPriority.HIGH : GpsPriority.LOW)
                .swigValue())
                .setStartLocation(
            locationPoint.latitude,
            locationPoint.longitude)
                .setEndLocation(
            locationPoint.latitude,
            locationPoint.longitude)
                .setData(accidentPayload == null ? "" : accidentPayload.toString())
                .build();
  }

  /**
   * XORs the hash of the boxed timestamp with the hash of id and prints the result in decimal, so
   * it may be negative. Long.hashCode is (int)(value ^ (value >>> 32)); for example, timestamp 5
   * and an id hashing to 3 give 5 ^ 3 = 6, which becomes "6". id must be non-null.
   */
  public static String buildAccidentId(long timestamp, String id) {
    return Integer.toString(Long.valueOf(timestamp).hashCode() ^ id.hashCode());
  }

  /**
   * Wraps the CEvent from toCEvent, so the same field mapping and null event-type case apply.
   */
  public static CCollisionEvent toCCollisionEvent(Event event) {
    return new CCollisionEvent(toCEvent(event));
  }

  /**
   * Fixed names accepted by isKnownEventName in addition to those the native library recognises.
   * The first, second and fourth entries match the car names returned by getEventName.
   */
  public static final String[] supportedEventNames = new String[] {
      "sdk_hard_brake_v1",
      "sdk_phoneuse_v1",
      "sdk_speeding_v1",
      "sdk_phone_tap_v2"
  };

  /**
   * Filled once at class initialisation from two native calls, so the native library must be
   * loadable when this class is first used.
   */
  public static final String[] detectorEventNames = new String[] {
      cdetectorlibJNI.s870f0a4(),
      cdetectorlibJNI.s54a9424()
  };

  /**
   * Asks the native library first and only then scans supportedEventNames. equals is called on the
   * array entries, so the loop itself tolerates a null eventName.
   */
  public static boolean isKnownEventName(String eventName) {
    if (cdetectorlibJNI.s000ad23(eventName)) {
      return true;
    }

    for (String s: supportedEventNames) {
      if (s.equals(eventName)) {
        return true;
      }
    }

    return false;
  }
}
