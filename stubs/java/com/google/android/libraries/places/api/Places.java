package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.StandInPlacesClient;

/**
 * Stand-in for Google Places (not served): its client searches the places the run gives the device
 * (see StandInPlacesClient), with the key given here.
 */
public final class Places {
    private static volatile String apiKey;

    private Places() {
    }

    /**
     * Unlike Places, this does not throw before initialize.
     */
    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty");
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        return new StandInPlacesClient(apiKey);
    }
}
