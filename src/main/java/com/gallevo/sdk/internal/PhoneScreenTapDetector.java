/*
 * Groups screen taps made while the device is moving into tap sessions and emits one PhoneTap
 * event per session that spans at least 3 s. The stream callbacks share session state: the first
 * and last tap times, when a slow-speed stretch began, and a GPS window whose start fix is frozen
 * while a session is open. Taps open or extend a session. GPS fixes track speed and can expire the
 * session. Motion samples can expire it too, and a bare timestamp closes any open session. Closing
 * a session clears it and restarts the GPS window from the newest fix.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.provider.Settings;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

public final class PhoneScreenTapDetector extends SensorStreamSorter {
    /**
     * Fix that was newest when the latest counted tap arrived; it becomes the event's end
     * location.
     */
    private GPS lastGps;
    private Long lastTapTime;
    /**
     * Starts at -1 so that taps arriving before any GPS fix fail the speed test and are ignored.
     */
    private double lastSpeed = -1.0d;
    private Segment gpsWindow = new Segment();
    private Long firstTapTime = null;
    /**
     * Set by the first fix under 5 speed units during an open session, and cleared by any faster
     * fix.
     */
    private Long slowSpeedStartTime = null;

    protected PhoneScreenTapDetector(DataStore dataStore, long beginTimestampMs, boolean isTripStart) {
        super(dataStore, beginTimestampMs, isTripStart);
    }

    /**
     * On API 23 and above, support depends on the overlay setting; below it, on holding the
     * SYSTEM_ALERT_WINDOW permission.
     */
    public static boolean isSupportedOnDevice(Context context) {
        if (AndroidApiHelper.isApi23OrAbove()) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
            GallevoLogger.debugTagged("PhoneScreenTapDetector", "isSupportedOnDevice", "No permission to draw overlay on device above API 22", new Object[0]);
            return false;
        } else if (AndroidApiHelper.hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
            return true;
        } else {
            GallevoLogger.debugTagged("PhoneScreenTapDetector", "isSupportedOnDevice", "No permission to draw overlay on device below API 23", new Object[0]);
            return false;
        }
    }

    // A session ends 10 s after the last tap, or 15 s after the speed dropped below the threshold.
    private boolean isSessionExpired(long timestamp) {
        // With no tap recorded there is no session to expire.
        if (this.lastTapTime == null) {
            return false;
        }
        // Example: last tap at 20000 and timestamp 30001 gives a gap of 10001, which is over
        // 10000, so the session is expired.
        if (timestamp - this.lastTapTime.longValue() > 10000) {
            return true;
        }
        return this.slowSpeedStartTime != null && timestamp - this.slowSpeedStartTime.longValue() > 15000;
    }

    private void finishSession(long endTime) {
        // A session is cut short at the start of slow driving, so taps made after slowing down do
        // not lengthen it.
        if (this.slowSpeedStartTime != null) {
            endTime = Math.min(this.slowSpeedStartTime.longValue(), endTime);
        }
        // Example: taps at 1000 and 5000 span 4000 and are emitted; if slow speed began at 3500,
        // the end becomes 3500, the span is 2500 and nothing is emitted. Session state is cleared
        // either way.
        if (endTime - this.firstTapTime.longValue() >= 3000) {
            Event.Builder builder = new Event.Builder(InternalEventType.PhoneTap, "sdk_phone_tap_v2", this.firstTapTime.longValue(), this.active).setTimestampEnd(endTime);
            // The start location is the last fix received before the first tap, because emitGps
            // stops moving the window start while a session is open.
            double startLatitude = this.gpsWindow.startLocation.latitude;
            double startLongitude = this.gpsWindow.startLocation.longitude;
            emit(builder.setStartLocation(startLatitude, startLongitude).setEndLocation(this.lastGps.latitude, this.lastGps.longitude).build());
        }
        this.firstTapTime = null;
        this.lastTapTime = null;
        this.slowSpeedStartTime = null;
        this.gpsWindow.restartFrom(this.gpsWindow.endLocation);
    }

    @Override // com.gallevo.sdk.internal.SensorStreamSorter
    public final void emitMotion(Motion motion) {
        if (this.firstTapTime != null && isSessionExpired(motion.timestamp)) {
            finishSession(this.lastTapTime.longValue());
        }
    }

    @Override // com.gallevo.sdk.internal.SensorStreamSorter
    public final void emitGps(GPS gps) {
        if (this.firstTapTime == null) {
            this.gpsWindow.start = gps.timestamp;
            this.gpsWindow.startLocation = gps;
        }
        if (this.firstTapTime != null) {
            // The timer keeps its first value while fixes stay slow, so the 15 s limit counts from
            // the first slow fix.
            if (gps.estimatedSpeed < 5.0d) {
                if (this.slowSpeedStartTime == null) {
                    this.slowSpeedStartTime = gps.timestamp;
                }
            } else {
                this.slowSpeedStartTime = null;
            }
            if (isSessionExpired(gps.timestamp)) {
                finishSession(this.lastTapTime.longValue());
            }
        }
        // Written after any expiry check, so the next tap is judged against this fix's speed.
        this.lastSpeed = gps.estimatedSpeed;
        this.gpsWindow.end = gps.timestamp;
        this.gpsWindow.endLocation = gps;
    }

    @Override // com.gallevo.sdk.internal.SensorStreamSorter
    public final void emitTimestamp(long timestamp) {
        if (this.firstTapTime != null && timestamp >= this.firstTapTime.longValue()) {
            // The end is clamped to the last tap, so a later timestamp never stretches the session
            // past its final tap.
            if (timestamp > this.lastTapTime.longValue()) {
                timestamp = this.lastTapTime.longValue();
            }
            finishSession(timestamp);
        }
    }

    @Override // com.gallevo.sdk.internal.SensorStreamSorter
    public final void emitScreenTap(PhoneScreenTap phoneScreenTap) {
        if (this.firstTapTime != null && isSessionExpired(phoneScreenTap.timestamp)) {
            finishSession(this.lastTapTime.longValue());
        }
        // A tap only counts above 5 speed units, or while a slow stretch is being timed inside an
        // open session.
        if (this.lastSpeed <= 5.0d && this.slowSpeedStartTime == null) {
            return;
        }
        if (this.firstTapTime == null) {
            this.firstTapTime = Long.valueOf(phoneScreenTap.timestamp);
        }
        this.lastTapTime = Long.valueOf(phoneScreenTap.timestamp);
        this.lastGps = this.gpsWindow.endLocation;
    }

    /**
     * True when any detector enabled for this config has the phone-tap v2 id.
     */
    public static boolean hasPendingPhoneTapEvent(Context context, SdkConfig sdkConfig) {
        for (EnabledEventDetector enabledEventDetector : DetectorProvider.getDetectors(context, sdkConfig)) {
            if ("sdk_phone_tap_v2".equals(enabledEventDetector.eventDetectorId)) {
                return true;
            }
        }
        return false;
    }
}
