package com.fenvoza;

import android.content.Context;
import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's last known location (fused provider), handed to the callback as named values when
 * there is one.
 */
public class LocationDetails {
    public final Context context;
    public final GarnoLixCallback<Map<String, Double>> callback;
    /**
     * Read and written through the static getters below.
     */
    public final HashMap<String, Double> results = new HashMap<>();
    public long startTime;

    public LocationDetails(Context context, GarnoLixCallback<Map<String, Double>> callback) {
        this.context = context;
        this.callback = callback;
    }

    public static HashMap<String, Double> getResults(LocationDetails details) {
        return details.results;
    }

    public static GarnoLixCallback<Map<String, Double>> getCallback(LocationDetails details) {
        return details.callback;
    }

    public static long getStartTime(LocationDetails details) {
        return details.startTime;
    }

    /**
     * Lint check suppressed; the caller must already hold location permission.
     */
    @SuppressWarnings("MissingPermission")
    public void start() {
        // uptimeMillis stops during deep sleep, so compare it only with that clock.
        startTime = SystemClock.uptimeMillis();
        // Only success is listened for; a failed lookup never reaches the callback.
        LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new LocationLookupListener(this));
    }
}
