package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.gallevo.sdk.dataprovider.LocationHandler;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * High-accuracy location updates from Google Play services' fused location provider, handed to a
 * {@link LocationHandler} that turns them into data points.
 */
final class LocationUpdateManager extends LocationUpdater {
    private final FusedLocationProviderClient client;
    private final LocationHandler handler;
    private final long defaultIntervalMillis;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            for (Location location : result.getLocations()) {
                handler.processLocation(location);
            }
        }
    };

    private LocationUpdateManager(Context context, LocationHandler handler, long defaultIntervalMillis) {
        this.client = LocationServices.getFusedLocationProviderClient(context);
        this.handler = handler;
        this.defaultIntervalMillis = defaultIntervalMillis;
    }

    /**
     * Updates at the default interval whose speed is smoothed before they are stored as GPS.
     */
    static LocationUpdateManager createEstimatedSpeedManager(Context context, DataStore sink) {
        return new LocationUpdateManager(context, new GpsLocationHandler(sink),
                TimeIntervals.getOneSecondMillis());
    }

    /**
     * Updates every 500 ms, stored as high-frequency GPS.
     */
    static LocationUpdateManager createHighFreqManager(Context context, DataStore sink) {
        return new LocationUpdateManager(context, new HighFreqLocationHandler(sink), 500L);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startUpdates(Context context) {
        if (!AndroidApiHelper.hasDetectionPermissions(context)) {
            return false;
        }
        long interval = getIntervalMillis() > 0 ? getIntervalMillis() : defaultIntervalMillis;
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval).build();
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        return true;
    }

    @Override
    public void stopUpdates(Context context) {
        client.removeLocationUpdates(callback);
        handler.handleStop();
    }
}
