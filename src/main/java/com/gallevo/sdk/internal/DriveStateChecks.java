package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.database.GallevoSharedPreferences;

/**
 * Whether the phone still seems to be in a drive, from the last activity the platform recognised.
 */
final class DriveStateChecks {
    /** An activity older than this says nothing about now. */
    private static final long MAX_ACTIVITY_AGE_MILLIS = 5 * 60 * 1000L;
    /**
     * An activity counts as in-vehicle at this confidence or more, and only if it is at most five
     * minutes old. Both bounds are inclusive.
     */
    private static final int MIN_IN_VEHICLE_CONFIDENCE = 50;

    private DriveStateChecks() {}

    static boolean isLikelyInDrive(Context context) {
        GallevoSharedPreferences preferences = GallevoSharedPreferences.getInstance(context);
        // Either provider's last activity is enough. A null activity counts as not in a vehicle.
        return isInVehicle(preferences.getLastActivity()) || isInVehicle(preferences.getLastHmsActivity());
    }

    private static boolean isInVehicle(RecognizedActivity activity) {
        return activity != null
                && Clock.currentTimeMillis() - activity.generatedAtTimestamp <= MAX_ACTIVITY_AGE_MILLIS
                && activity.getInVehicleConfidence() >= MIN_IN_VEHICLE_CONFIDENCE;
    }
}
