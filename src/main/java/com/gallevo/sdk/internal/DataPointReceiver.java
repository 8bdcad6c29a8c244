/*
 * Receives locally broadcast intents that carry sensor data points and hands each one to the
 * shared TripManager, according to the intent action. register subscribes the receiver to the
 * accepted actions. handleIntent then reads the point from the DATA_POINT_EXTRA_KEY extra, makes
 * sure Clock is initialized, and calls the matching TripManager process method. Detection mode
 * changes are applied to the TripManager's drive manager while its lock is held.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.DistractedDrivingPhoneState;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public final class DataPointReceiver extends GatedBroadcastReceiver {
    /**
     * TripManager that receives every decoded point; the constructor sets it.
     */
    TripManager hub;

    public DataPointReceiver(TripManager tripManager) {
        this.hub = tripManager;
    }

    @Override // com.gallevo.sdk.internal.GatedBroadcastReceiver
    public final void handleIntent(Context context, Intent intent) {
        // Each branch compares the action with a fixed string that register also adds to the
        // filter, so any action handled here must be added there too.
        String action = intent.getAction();
        // Like the other data points, a null RecognizedActivity extra is dropped before its
        // timestamp is read.
        if (action.equals("com.gallevo.sdk.GPS")) {
            GPS gps = (GPS) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            // A point whose extra is absent is skipped without a log. When the point is present,
            // Clock.ensureInitialized runs just before the point reaches TripManager.
            if (gps != null) {
                Clock.ensureInitialized();
                this.hub.processGps(gps);
            }
        } else if (action.equals("com.gallevo.sdk.Motion")) {
            Motion motion = (Motion) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (motion != null) {
                Clock.ensureInitialized();
                this.hub.processMotion(motion);
            }
        } else if (action.equals("com.gallevo.sdk.RecognizedActivity")) {
            RecognizedActivity recognizedActivity = (RecognizedActivity) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (recognizedActivity != null) {
                long timestamp = recognizedActivity.timestamp;
                Clock.ensureInitialized();
                this.hub.processRecognizedActivity(recognizedActivity);
            }
        } else if (action.equals(EventManager.intentActionFor(InternalEventType.Accident))) {
            Event event = (Event) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            intent.getLongExtra("EventTripStartTimestamp", -1);
        } else if (action.equals(EventManager.intentActionFor(InternalEventType.NearAccident))) {
            Event event = (Event) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            intent.getLongExtra("EventTripStartTimestamp", -1);
        } else if (action.equals("com.gallevo.sdk.DriveDetectionMode")) {
            // The mode travels as a Serializable extra under its own key, not under the data point
            // key that the other actions use.
            GallevoDriveDetectionMode gallevoDriveDetectionMode = (GallevoDriveDetectionMode) intent.getSerializableExtra("DRIVE_DETECTION_MODE_EXTRA_KEY");
            TripManager tripManager = this.hub;
            // Locks on the TripManager instance itself, so the detection mode change cannot
            // interleave with other code that synchronizes on the same TripManager.
            synchronized (tripManager) {
                tripManager.driveManager.setDetectionMode(gallevoDriveDetectionMode);
            }
        } else if (action.equals("com.gallevo.sdk.HighFreqGps")) {
            HighFreqGps highFreqGps = (HighFreqGps) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            // Only this branch logs a null point; the other point branches drop it silently.
            if (highFreqGps == null) {
                GallevoLogger.debugTagged("DataPointReceiver", "onHandleIntent", "Received null high freq gps point in DataPointReceiver", new Object[0]);
            } else {
                Clock.ensureInitialized();
                this.hub.processHighFreqGps(highFreqGps);
            }
        } else if (action.equals("com.gallevo.sdk.DistractedDrivingPhoneState")) {
            DistractedDrivingPhoneState distractedDrivingPhoneState = (DistractedDrivingPhoneState) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (distractedDrivingPhoneState != null) {
                Clock.ensureInitialized();
                this.hub.processDistractedDrivingPhoneState(distractedDrivingPhoneState);
            }
        }
    }

    /**
     * Subscribes, on the given LocalBroadcastManager, to every action handleIntent checks, through
     * the inherited register(broadcaster, filter). An action missing from this filter never
     * reaches handleIntent.
     */
    public final void register(LocalBroadcastManager localBroadcaster) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevo.sdk.GPS");
        intentFilter.addAction("com.gallevo.sdk.Motion");
        intentFilter.addAction("com.gallevo.sdk.DistractedDrivingPhoneState");
        intentFilter.addAction(EventManager.intentActionFor(InternalEventType.Accident));
        intentFilter.addAction(EventManager.intentActionFor(InternalEventType.NearAccident));
        intentFilter.addAction("com.gallevo.sdk.RecognizedActivity");
        intentFilter.addAction("com.gallevo.sdk.DriveDetectionMode");
        intentFilter.addAction("com.gallevo.sdk.HighFreqGps");
        register(localBroadcaster, intentFilter);
    }
}
