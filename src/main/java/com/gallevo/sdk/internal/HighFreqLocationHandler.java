/*
 * Turns each Android Location into a GPS point stamped with the time it was received, wraps it as
 * a HighFreqGps point and adds it to the data store. handleStop does nothing.
 */
package com.gallevo.sdk.internal;

import android.location.Location;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.dataprovider.LocationHandler;

public final class HighFreqLocationHandler implements LocationHandler {

    final DataStore sink;

    HighFreqLocationHandler(DataStore sink) {
        this.sink = sink;
    }

    @Override
    public final void processLocation(Location gpsLocation) {
        // The received-at timestamp comes from Clock at processing time, not from the location fix
        // itself.
        GPS gpsPoint = new GPS.Builder(GpsUtils.fromLocation(gpsLocation))
                              .setReceivedAtTimestamp(Clock.currentTimeMillis())
                              .build();
        sink.addDataPoint(new HighFreqGps.Builder(gpsPoint).build());
    }

    @Override
    public final void handleStop() {}
}
