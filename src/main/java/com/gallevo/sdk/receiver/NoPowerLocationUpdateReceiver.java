/*
 * Detects a likely drive start from low-power location fixes while drive detection is AUTO_ON and
 * the config enables the no-power location source. Both intent paths from BaseSetupReceiver end in
 * processLocation, which filters each fix by time and feeds it to a lazily created
 * GpsSpeedTracker. Its EstimatedSpeedListener passes speed-annotated fixes to detectTripStart.
 * detectTripStart grows a GpsBuffer window and starts the trip service and drive tracking once the
 * distance and speed thresholds are met.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.ActivityChange;
import com.gallevo.sdk.internal.BusinessHours;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.DetectionSetting;
import com.gallevo.sdk.internal.GpsBuffer;
import com.gallevo.sdk.internal.GpsSpeedTracker;
import com.gallevo.sdk.internal.GpsUtils;
import com.gallevo.sdk.internal.SdkConfigUtil;
import com.gallevo.sdk.internal.TripStartReason;
import com.gallevo.sdk.internal.TripState;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;

/**
 * Receives location updates delivered through a pending intent and detects a potential
 * drive start from the displacement of the received fixes.
 */
public class NoPowerLocationUpdateReceiver extends BaseSetupReceiver {
    /**
     * Set on each processed intent before any fix reaches the tracker, so startTripManager can
     * rely on it being present.
     */
    private Context appContext;
    private GpsSpeedTracker speedEstimator;
    private GpsBuffer gpsWindow;
    /**
     * Wall-clock time of the last accepted fix. It starts at 0, so the first fix never fails the
     * ordering check.
     */
    private long lastFixTime = 0;

    /**
     * Extract GpsFixes and processes them
     *
     * @param context   receiving context
     * @param intent    Intent containing a GpsFix
     */
    private void processLocation(final Context context, final Intent intent) {
        this.appContext = context.getApplicationContext();
        GallevoSharedPreferences database = GallevoSharedPreferences.getInstance(context);
        boolean isListeningEnabled = database.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON
                && SdkConfigUtil.containsSource(database.getSdkConfig(), DetectionSetting.FallbackNoPowerLocation);
        if (!isListeningEnabled) {
            return;
        }
        Location location = null;
        if (LocationResult.hasResult(intent)) {
            LocationResult result = LocationResult.extractResult(intent);
            location = result.getLastLocation();
        }
        if (location == null) {
            return;
        }

        // Elapsed-realtime nanoseconds are divided by 1,000,000 to get milliseconds, then mapped
        // to wall time so they can be compared with currentTimeMillis.
        long fixTs = Clock.toWallTime(location.getElapsedRealtimeNanos() / 1000000);
        long currTime = Clock.currentTimeMillis();
        // Drop out-of-order, future and stale (older than 2 seconds) fixes
        if (fixTs < lastFixTime || fixTs > currTime || (currTime - fixTs > 2000L)) {
            return;
        }
        // Updated only for accepted fixes, and a fix equal to the last one still passes. For
        // example, with currTime 10,000 a fix at 7,500 is 2,500 ms old and has already returned
        // above.
        lastFixTime = fixTs;
        if (speedEstimator == null) {
            // Created once per receiver instance; its listener calls back into detectTripStart for
            // this receiver.
            speedEstimator = new GpsSpeedTracker(new EstimatedSpeedListener(this));
        }
        speedEstimator.addFix(GpsUtils.fromLocation(location));
    }

    static void detectTripStart(NoPowerLocationUpdateReceiver receiver, GPS gps) {
        String tag = "isMaybeTripStart";
        if (receiver.gpsWindow == null) {
            // The window is seeded with the first fix's timestamp and then keeps collecting
            // samples across calls.
            receiver.gpsWindow = new GpsBuffer(gps.timestamp);
        }
        receiver.gpsWindow.addSample(gps);
        boolean isMaybeInTrip = receiver.gpsWindow.getMaxDistance() > 500.0;
        if (isMaybeInTrip) {
            // A trip start needs more than two fixes with an estimated speed of at least 4
            int aboveThresholdSpeedsCount = 0;
            for (GPS gps_sample : receiver.gpsWindow.getGps()) {
                if (gps_sample.estimatedSpeed >= 4) {
                    aboveThresholdSpeedsCount += 1;
                    // For estimated speeds 5, 3, 4, 6 the count goes 1, 1, 2, 3, so the trip
                    // starts at the fourth sample and the scan stops there.
                    if (aboveThresholdSpeedsCount > 2) {
                        startTripManager(receiver);
                        return;
                    }
                }
            }
            // Reached with a count of 0, 1 or 2. The window is kept, so later fixes are checked
            // again against all earlier samples.
            GallevoLogger.debugTagged("NoPowerLocationUpdateReceiver", tag,
                    "Trip not started despite displacement as only %d speed points", aboveThresholdSpeedsCount);
        }
    }

    private static void startTripManager(NoPowerLocationUpdateReceiver receiver) {
        String tag = "startTripManager";
        GallevoLogger.debugTagged("NoPowerLocationUpdateReceiver", "doTripDetection",
                "Detected potential auto trip using NoPowerUpdate");

        GallevoImpl2 impl = GallevoImpl2.getInstance(receiver.appContext);
        if (impl != null) {
            // Drive tracking is requested only after the trip service starts with command 4.
            boolean started = impl.startPlatformService(receiver.appContext, 4);
            if (!started) {
                GallevoLogger.debugTagged("NoPowerLocationUpdateReceiver", tag,
                        "Failed to start the trip service. Not starting the trip manager.");
                return;
            }
            impl.startDriveTracking(TripState.MAYBE_IN_DRIVE, null,
                    new ActivityChange(TripStartReason.NoPowerLocationDisplacement));
            // If isSdkRunning still reports no tracking after the first request, the same
            // MAYBE_IN_DRIVE request is issued once more.
            if (!receiver.isSdkRunning(receiver.appContext)) {
                impl.startDriveTracking(TripState.MAYBE_IN_DRIVE, null,
                        new ActivityChange(TripStartReason.NoPowerLocationDisplacement));
            }
        }
    }

    @Override
    protected final void handleIntent(final Context context, final Intent intent) {
        // Intents are ignored when checkBusinessHours returns true or the SDK is already tracking.
        // Otherwise processing is posted to ZdHandlers.
        if (BusinessHours.checkBusinessHours(context)) {
            return;
        }

        if (isSdkRunning(context)) {
            return;
        }

        ZdHandlers.postWithContext(context, new Runnable() {
            @Override
            public void run() {
                processLocation(context, intent);
            }
        });
    }

    @Override
    protected final void handleIntentFiltered(final Context context, final Intent intent,
                                                  final boolean trackingExists,
                                                  final boolean isAutoStartTrip) {
        // On the partial-trip path, the business-hours check applies only when the resumed trip
        // was auto-started.
        if (isAutoStartTrip) {
            if (BusinessHours.checkBusinessHours(context)) {
                return;
            }
        }

        if (trackingExists) {
            return;
        }

        // Runs inline because BroadcastSetupTask, which calls this method, is itself posted
        // through ZdHandlers.
        processLocation(context, intent);
    }
}
