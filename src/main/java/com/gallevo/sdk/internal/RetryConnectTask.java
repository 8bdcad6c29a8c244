package com.gallevo.sdk.internal;

/**
 * Tries again, a while after a failed connection, to connect a location manager to Google Play
 * services.
 */
final class RetryConnectTask implements Runnable {
    private final LocationManager2 locationManager;

    RetryConnectTask(LocationManager2 locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        LocationManager2.connectOrStart(locationManager);
    }
}
