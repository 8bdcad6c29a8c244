package com.fenvoza;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Uses LocationDetails to maintain state
 */
public class LocationLookupListener implements OnSuccessListener<Location> {
    public final LocationDetails details;

    public LocationLookupListener(LocationDetails details) {
        this.details = details;
    }

    /**
     * Logs elapsed time since the lookup started and hands the collected results to the caller.
     */
    public final void done() {
        Logger.log("LocationDetails", "done() called after: " + (SystemClock.uptimeMillis() - LocationDetails.getStartTime(details)) + " milliseconds", "Result count: " + LocationDetails.getResults(details).toString());

        LocationDetails.getCallback(details).onResponse(LocationDetails.getResults(details));
    }

    @Override
    public void onSuccess(Location location) {
        // A null location never calls done(), so the callback gets no response from this path.
        if (location != null) {
            LocationDetails.getResults(details).put("altitude", location.getAltitude());
            LocationDetails.getResults(details).put("latitude", location.getLatitude());
            LocationDetails.getResults(details).put("longitude", location.getLongitude());
            // Floor is always reported as 0.0.
            LocationDetails.getResults(details).put("floor", 0.0);
            LocationDetails.getResults(details).put("course", (double) location.getBearing());
            LocationDetails.getResults(details).put("horizontalAccuracy", (double) location.getAccuracy());
            LocationDetails.getResults(details).put("speed", (double) location.getSpeed());

            done();
        }
    }
}
