/*
 * Finds stretches where speed stays above a fixed limit in each batch of stored locations and
 * emits an OverSpeeding event for each long enough one. onTimestamp builds speed samples for the
 * batch and feeds consecutive pairs to processSamplePair, which opens, extends or closes the
 * single shared window. emitAndReset turns a valid window longer than 15 s into an event and
 * clears it. onMotion and onGps do nothing, so all work happens per batch.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedingDetector extends DataDetector {
  public SpeedingDetector(DataStore dataStore, long tripStartTime, boolean tripUnderInvestigation) {
    super(dataStore, tripStartTime, tripUnderInvestigation);
  }

  @Override
  public final void onMotion(Motion m) {
  }

  @Override
  public final void onGps(GPS g) {
  }

  /**
   * The one open speeding stretch, null when none is open; it persists across sample pairs.
   */
  private SpeedingWindow window;

  private final static class SpeedingWindow {
    public long startTime;
    public long endTime;
    public RawLocation startSample;
    public RawLocation endSample;
    ArrayList<Double> speeds;

    SpeedingWindow() {
      startTime = endTime = -1;
      speeds = new ArrayList<>();
    }
  }

  @Override
  public final void onTimestamp(long rowsUpdated) {
    ArrayList locations = dataStore.getLocations(timestamp, rowsUpdated);
    SpeedProfile speedProfiler = new SpeedProfile(locations);
    ArrayList<RawLocation> speedSamples = (ArrayList<RawLocation>) speedProfiler.buildSamples();

    if (!speedSamples.isEmpty()) {
      // Pairs are passed as (current, previous), starting from index 1.
      for (int i = 1; i < speedSamples.size(); i++) {
        processSamplePair(speedSamples.get(i), speedSamples.get(i - 1));
      }

      // Done - handle the last sample and then re-initialize for the next batch
      RawLocation end = speedSamples.get(speedSamples.size() - 1);
      // Pairing the last sample with itself gives a zero gap, so only its speed is checked: it
      // extends an open window or closes it.
      processSamplePair(end, end);

      // A window still open is ended at the last sample so emitAndReset can flush it before the
      // next batch.
      if (window != null) {
        window.endTime = end.timestamp;
        window.endSample = end;
      }

      emitAndReset();
    }
  }

  private final static double SPEED_LIMIT_MILES_PER_HOUR = 75.00;

  // Speed limit of 75 mph expressed in metres per second.
  private final static double SPEED_LIMIT_METRES_PER_SEC = 33.52083333333333;

  // Factor converting metres per second into miles per hour.
  private final static double METRES_PER_SEC_TO_MPH = 2.237414543194531;

  private void processSamplePair(RawLocation current, RawLocation previous) {

    // A gap over 60 s ends any window at the earlier sample instead of bridging the gap.
    if (current.timestamp - previous.timestamp > 60000L) {
      if (window != null) {
        window.endTime = previous.timestamp;
        window.endSample = previous;
      }
      emitAndReset();
      return;
    }

    // Window start time comes from the previous sample, but start location from the current one.
    if (current.speed > SPEED_LIMIT_METRES_PER_SEC) {
      if (window == null) {
        window = new SpeedingWindow();
        window.startTime = previous.timestamp;
        window.endTime = -1;
        window.startSample = current;
      }
      window.speeds.add(current.speed);
    } else {
      if (window != null) {
        window.endTime = previous.timestamp;
        window.endSample = current;
        emitAndReset();
      }
    }
  }

  private void emitAndReset() {
    // Only a window with valid start, end and speed list is emitted and reset.
    if (window != null &&
        window.startTime > 0 && window.endTime > 0 && window.startSample != null &&
        window.endSample != null && !window.speeds.isEmpty()) {

      // Example: a window from 10000 to 30000 ms lasts 20000 ms, over the 15000 ms minimum, so it
      // is emitted; one lasting 12000 ms is dropped but still cleared.
      long duration = window != null ? window.endTime - window.startTime : 0;
      if (duration > 15000L) {
        Double avg = StatsUtil.average(window.speeds);
        Double max = Collections.max(window.speeds);

        JSONObject extra = new JSONObject();
        try {
          // Speeds are in metres per second; an average of 35 becomes about 78.3 mph.
          extra.put("user_speed_mph", avg * METRES_PER_SEC_TO_MPH);
          extra.put("max_user_speed_mph", max * METRES_PER_SEC_TO_MPH);
          extra.put("speed_limit_mph", SPEED_LIMIT_MILES_PER_HOUR);
        } catch (JSONException ignored) {
          // ignored
        }
        Event e = new Event.Builder(InternalEventType.OverSpeeding, "sdk_speeding_v1", window
            .startTime, active)
            .setTimestampEnd(window.endTime)
            .setStartLocation(window.startSample.latitude, window.startSample.longitude)
            .setEndLocation(window.endSample.latitude, window.endSample.longitude)
            .setData(extra.toString())
            .build();
        emit(e);
      }

      window = null;
    }
  }

  public static boolean isUsable(DeviceInfo deviceInfo) {
    return deviceInfo.hasAccelerometer() && deviceInfo.hasGps();
  }
}
