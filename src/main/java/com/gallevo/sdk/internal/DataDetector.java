package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

/**
 * This class is the base class for all sub-detectors.
 * To implement a data detector, define the following methods:
 *   onGps(GPS gps)
 *   onMotion(Motion motion)
 *   onTimestamp(long timestamp)
 *
 * To emit an Event from within the Detector, call emit(Event event)
 */
public abstract class DataDetector {
  /**
   * Timestamp at which the data detector was setup
   */
  public final long timestamp;

  /**
   * Whether the detector is active.
   */
  protected boolean active;

  /**
   * Label of the detector.
   */
  protected String label;

  /**
   * Reference to the Data Store.
   */
  protected DataStore dataStore;

  /**
   * This function is invoked to pass on GPS coordinates to the detector.
   */
  public abstract void onGps(GPS gps);

  /**
   * This function is invoked to pass on high frequency GPS data to the detector.
   */
  public void onHighFreqGps(HighFreqGps highFreqGps) {
    return;
  }

  /**
   * This method is invoked to pass on motion data to the detector.
   */
  public abstract void onMotion(Motion motion);

  /**
   * This method is invoked to pass on phone screen tap data to the detector.
   */
  public void onPhoneScreenTap(PhoneScreenTap phoneScreenTap) {
    return;
  }

  /**
   * This method is invoked with the system timestamp.
   */
  public abstract void onTimestamp(long timestamp);

  /**
   * This method is invoked by the detector to emit an Event to the data store.
   */
  protected final void emit(Event event) {
    // The new-events flag is set only after the event is stored, so a reader that sees the flag
    // can find the event.
    dataStore.addDataPoint(event);
    dataStore.setHasNewEvents(true);
  }

  protected DataDetector(DataStore dataStore, long timestamp, boolean active, String label) {
    this.active = active;
    this.dataStore = dataStore;
    this.timestamp = timestamp;
    // The label argument is ignored and the label is always set to the empty string.
    this.label = "";
  }

  protected DataDetector(DataStore dataStore, long timestamp, boolean active) {
    this(dataStore, timestamp, active, "");
  }
}
