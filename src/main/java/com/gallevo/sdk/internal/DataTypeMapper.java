/*
 * Translates between the SDK's data-point classes, its DataType values and its two event-type
 * enums, and keeps two fixed lists that a static block fills once. classForDataType and
 * dataTypeForClass form a lookup pair but are not exact inverses. Several classes share one
 * DataType, and some DataTypes resolve to a shared class, so a round trip can land on a different
 * class. toGallevoEventType and toInternalEventType map the same ten event pairs in opposite
 * directions. They differ only in how an unmapped value is handled: one returns null, the other
 * throws.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentSummary;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.DistractedDrivingPhoneState;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.GPSDerivedFeature;
import com.gallevo.sdk.data.GeofenceBreach;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PauseTrackingInfo;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.ScannedBeaconInfo;
import com.gallevo.sdk.data.SdkHealth;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SpeedLimitDataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTimestampPoint;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.Vehicle;
import com.gallevo.sdk.data.GallevoBluetoothDevice;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;

import java.util.ArrayList;

public final class DataTypeMapper {

  /**
   * Every data-point class the mapper knows, 31 in all, in the order the static block adds them.
   */
  private static ArrayList<Class<? extends DataPoint>> eventClasses =
      new ArrayList<Class<? extends DataPoint>>();

  /**
   * Returns the static list itself, not a copy, so anything a caller adds or removes is seen by
   * every later caller.
   */
  public static ArrayList<Class<? extends DataPoint>> getEventClasses() {
    return eventClasses;
  }

  /**
   * Eighteen DataType values filled by the static block. Event, Trip and AccidentSummary have
   * cases in classForDataType but are not in this list.
   */
  private static ArrayList<DataType> dataTypes = new ArrayList<DataType>();

  /**
   * Same sharing as getEventClasses: callers get the one static list.
   */
  public static ArrayList<DataType> getDataTypes() {
    return dataTypes;
  }

  // Static initialization of the event<->type mapping
  static {
    // This order is the iteration order callers see. Eleven of these classes, such as PartialTrip,
    // TripTrail, Vehicle and ScannedBeaconInfo, have no case in dataTypeForClass, which returns
    // null for them.
    eventClasses.add(ClientSnapshot.class);
    eventClasses.add(Driver.class);
    eventClasses.add(Event.class);
    eventClasses.add(GPS.class);
    eventClasses.add(HighFreqGps.class);
    eventClasses.add(Motion.class);
    eventClasses.add(AccidentMotion.class);
    eventClasses.add(Trip.class);
    eventClasses.add(PartialTrip.class);
    eventClasses.add(RecognizedActivity.class);
    eventClasses.add(AccidentRawAccelerometer.class);
    eventClasses.add(SdkLog.class);
    eventClasses.add(TripTrail.class);
    eventClasses.add(GPSDerivedFeature.class);
    eventClasses.add(TripFeedback.class);
    eventClasses.add(EventFeedback.class);
    eventClasses.add(TripInsight.class);
    eventClasses.add(InsurancePeriodEvent.class);
    eventClasses.add(SpeedLimitDataPoint.class);
    eventClasses.add(PhoneScreenTap.class);
    eventClasses.add(Barometer.class);
    eventClasses.add(TripAdditionalInfo.class);
    eventClasses.add(DetectorInfo.class);
    eventClasses.add(GeofenceBreach.class);
    eventClasses.add(SdkHealth.class);
    eventClasses.add(Vehicle.class);
    eventClasses.add(GallevoBluetoothDevice.class);
    eventClasses.add(TripTimestampPoint.class);
    eventClasses.add(PauseTrackingInfo.class);
    eventClasses.add(DistractedDrivingPhoneState.class);
    eventClasses.add(ScannedBeaconInfo.class);

    dataTypes.add(DataType.Driver);
    dataTypes.add(DataType.GPS);
    dataTypes.add(DataType.Motion);
    dataTypes.add(DataType.RecognizedActivity);
    dataTypes.add(DataType.TripSummary);
    dataTypes.add(DataType.AccidentRawAccelerometer);
    dataTypes.add(DataType.SdkLog);
    dataTypes.add(DataType.ClientSnapshot);
    dataTypes.add(DataType.TripFeedback);
    dataTypes.add(DataType.EventFeedback);
    dataTypes.add(DataType.InsurancePeriodEvent);
    dataTypes.add(DataType.PhoneScreenTap);
    dataTypes.add(DataType.AccidentMotion);
    dataTypes.add(DataType.Barometer);
    dataTypes.add(DataType.GeoFence);
    dataTypes.add(DataType.SdkHealth);
    dataTypes.add(DataType.PauseTrackingInfo);
    dataTypes.add(DataType.DistractedDrivingPhoneState);
  }

  /**
   * Switches on the enum, so a null dataType throws NullPointerException instead of reaching
   * default. Any DataType without a case yields null.
   */
  public static Class<? extends DataPoint> classForDataType(DataType dataType) {
    switch (dataType) {
      case ClientSnapshot:
        return ClientSnapshot.class;
      case Driver:
        return Driver.class;
      case Event:
        return Event.class;
      case GPS:
        return GPS.class;
      case Motion:
        return Motion.class;
      case AccidentMotion:
        return AccidentMotion.class;
      // Trip and TripSummary both resolve to TripSummary.class and never to Trip.class, so
      // classForDataType(dataTypeForClass(Trip.class)) gives TripSummary.class.
      case Trip:
        return TripSummary.class;
      case RecognizedActivity:
        return RecognizedActivity.class;
      case AccidentRawAccelerometer:
        return AccidentRawAccelerometer.class;
      case SdkLog:
        return SdkLog.class;
      case TripSummary:
        return TripSummary.class;
      case AccidentSummary:
        return AccidentSummary.class;
      case TripFeedback:
        return TripFeedback.class;
      case EventFeedback:
        return EventFeedback.class;
      case InsurancePeriodEvent:
        return InsurancePeriodEvent.class;
      case PhoneScreenTap:
        return PhoneScreenTap.class;
      case Barometer:
        return Barometer.class;
      // The DataType name differs from the class here: GeoFence maps to GeofenceBreach.class, and
      // dataTypeForClass maps it back.
      case GeoFence:
        return GeofenceBreach.class;
      case SdkHealth:
        return SdkHealth.class;
      case PauseTrackingInfo:
        return PauseTrackingInfo.class;
      case DistractedDrivingPhoneState:
        return DistractedDrivingPhoneState.class;
      default:
        return null;
    }
  }

  /**
   * Compares with ==, so only the exact class matches. A subclass of a listed class, or a null
   * argument, falls through every test and returns null.
   */
  public static DataType dataTypeForClass(Class<? extends DataPoint> cls) {
    if (cls == ClientSnapshot.class) {
      return DataType.ClientSnapshot;
    } else if (cls == Driver.class) {
      return DataType.Driver;
    } else if (cls == Event.class) {
      return DataType.Event;
    } else if (cls == GPS.class ||
               cls == HighFreqGps.class) {
      // HighFreqGps shares DataType.GPS with GPS, so the reverse lookup classForDataType(GPS)
      // returns GPS.class, not HighFreqGps.class.
      return DataType.GPS;
    } else if (cls == Motion.class) {
      return DataType.Motion;
    } else if (cls == AccidentMotion.class) {
      return DataType.AccidentMotion;
    } else if (cls == Trip.class) {
      return DataType.TripSummary;
    } else if (cls == RecognizedActivity.class) {
      return DataType.RecognizedActivity;
    } else if (cls == AccidentRawAccelerometer.class) {
      return DataType.AccidentRawAccelerometer;
    } else if (cls == SdkLog.class) {
      return DataType.SdkLog;
    } else if (cls == TripSummary.class) {
      return DataType.TripSummary;
    } else if (cls == AccidentSummary.class) {
      return DataType.AccidentSummary;
    } else if (cls == TripFeedback.class) {
      return DataType.TripFeedback;
    } else if (cls == EventFeedback.class) {
      return DataType.EventFeedback;
    } else if (cls == InsurancePeriodEvent.class) {
      return DataType.InsurancePeriodEvent;
    } else if (cls == PhoneScreenTap.class) {
      return DataType.PhoneScreenTap;
    } else if (cls == Barometer.class) {
      return DataType.Barometer;
    } else if (cls == GeofenceBreach.class) {
      return DataType.GeoFence;
    } else if (cls == SdkHealth.class) {
      return DataType.SdkHealth;
    } else if (cls == PauseTrackingInfo.class) {
      return DataType.PauseTrackingInfo;
    } else if (cls == DistractedDrivingPhoneState.class) {
      return DataType.DistractedDrivingPhoneState;
    } else {
      // Reached by classes without a case, including the eleven eventClasses entries noted in the
      // static block.
      return null;
    }
  }

  /**
   * A null argument throws NullPointerException from the enum switch. Any InternalEventType
   * outside the ten cases returns null instead of failing.
   */
  public static GallevoEventType toGallevoEventType(InternalEventType internalEventType) {
    switch (internalEventType) {
      case OverSpeeding:
        return GallevoEventType.SPEEDING;
      case PhoneUse:
        return GallevoEventType.PHONE_HANDLING;
      case PhoneTap:
        return GallevoEventType.PHONE_SCREEN_INTERACTION;
      case HardBrake:
        return GallevoEventType.HARD_BRAKE;
      case AggressiveAcceleration:
        return GallevoEventType.AGGRESSIVE_ACCELERATION;
      case Accident:
        return GallevoEventType.COLLISION;
      case HardTurn:
        return GallevoEventType.HARD_TURN;
      case StopSignViolation:
        return GallevoEventType.STOP_SIGN_VIOLATION;
      case HandsFreePhoneCall:
        return GallevoEventType.HANDS_FREE_PHONE_CALL;
      case PassiveDistraction:
        return GallevoEventType.PASSIVE_DISTRACTION;
      default:
        return null;
    }
  }

  /**
   * Covers the same ten pairs as toGallevoEventType, so converting either way and back returns the
   * starting value for those pairs. Unlike that method, an unmapped value throws
   * UnsupportedOperationException instead of returning null.
   */
  public static InternalEventType toInternalEventType(GallevoEventType eventType) {
    switch (eventType) {
      case SPEEDING:
        return InternalEventType.OverSpeeding;
      case PHONE_HANDLING:
        return InternalEventType.PhoneUse;
      case HARD_BRAKE:
        return InternalEventType.HardBrake;
      case AGGRESSIVE_ACCELERATION:
        return InternalEventType.AggressiveAcceleration;
      case COLLISION:
        return InternalEventType.Accident;
      case HARD_TURN:
        return InternalEventType.HardTurn;
      case PHONE_SCREEN_INTERACTION:
        return InternalEventType.PhoneTap;
      case STOP_SIGN_VIOLATION:
        return InternalEventType.StopSignViolation;
      case HANDS_FREE_PHONE_CALL:
        return InternalEventType.HandsFreePhoneCall;
      case PASSIVE_DISTRACTION:
        return InternalEventType.PassiveDistraction;
      default:
        throw new UnsupportedOperationException();
    }
  }
}
