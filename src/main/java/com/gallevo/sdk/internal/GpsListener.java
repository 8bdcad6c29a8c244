/*
 * Callback that receives each GPS fix through onGps and a stop signal through handleStop.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

public interface GpsListener {
    void handleStop();

    void onGps(GPS gps);
}
