package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * Monitors GPS input to detect low speed.
 */
public final class LowSpeedDetector {
    private final GpsWindowTracker speedWindow;
    private boolean lowSpeed;

    /**
     * Constructs a {@link LowSpeedDetector} over a window of GPS samples.
     */
    public LowSpeedDetector(final long windowSeconds) {
        lowSpeed = false;
        // The second argument is passed as given and its meaning lives in GpsWindowTracker.
        speedWindow = new GpsWindowTracker(windowSeconds, 10);
    }

    /**
     * Add a new GPS sample to the window. Once the window distance falls
     * below the threshold, low speed stays detected.
     */
    public final synchronized void addSample(final GPS location) {
        speedWindow.addSample(location);
        double distanceTraveled = speedWindow.getMaxDistance();
        // A negative distance is skipped, so it never sets the flag.
        if (distanceTraveled >= 0 &&
            distanceTraveled < 200.0) {
            // The flag is never cleared here; once it is set, it stays set for the life of the
            // detector.
            lowSpeed = true;
        }
    }

    /**
     * Checks whether low speed has been detected.
     */
    public final synchronized boolean isLowSpeed() {
        return lowSpeed;
    }
}
