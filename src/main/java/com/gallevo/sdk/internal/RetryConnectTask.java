package com.gallevo.sdk.internal;

/**
 * Tries again, a while after a failed connection, to connect a location manager to Google Play
 * services.
 */
final class RetryConnectTask implements Runnable {
    private final PlayServicesLocationManager locationManager;

    RetryConnectTask(PlayServicesLocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        PlayServicesLocationManager.connectOrStart(locationManager);
    }
}
