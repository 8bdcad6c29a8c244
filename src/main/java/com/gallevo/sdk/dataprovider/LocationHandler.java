package com.gallevo.sdk.dataprovider;

import android.location.Location;

/**
 * Takes the locations a location provider delivers, until the updates stop.
 */
public interface LocationHandler {
    void processLocation(Location location);

    /**
     * Called when the location updates stop; no locations follow after it.
     */
    void handleStop();
}
