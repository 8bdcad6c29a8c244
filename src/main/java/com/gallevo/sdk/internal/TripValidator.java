package com.gallevo.sdk.internal;

import com.gallevo.sdk.manager.TripProcessor;

/**
 * What the trip processor of the active drive says about it: whether it is still a valid drive,
 * whether it stopped moving (its trip end detector ended it) and whether the user is walking.
 * The drive states read the last verdict and refresh it with {@link #update()}; without an active
 * trip the verdict is a valid drive, moving, not walking.
 */
final class TripValidator {
    static final TripValidator current = new TripValidator();
    static final TripValidator INSTANCE = current;
    static final TripValidator instance = current;

    private volatile boolean validTrip = true;
    private volatile boolean lowDisplacement;
    private volatile boolean walking;

    private TripValidator() {}

    /**
     * Reads the verdict again from the trip processor of the SDK's active drive.
     */
    static void update() {
        TripProcessor processor = activeProcessor();
        synchronized (current) {
            if (processor == null || !processor.isTripActive()) {
                current.validTrip = true;
                current.lowDisplacement = false;
                current.walking = false;
                return;
            }
            current.validTrip = processor.checkTripState();
            current.lowDisplacement = processor.isTripEndDetectorRunning() && processor.isTripEnded();
            current.walking = processor.isWalking();
        }
    }

    private static TripProcessor activeProcessor() {
        GallevoImpl2 sdk = GallevoImpl2.peekInstance();
        TripManager tripManager = sdk == null ? null : sdk.getVehicleManager();
        TripStateMachine stateMachine = tripManager == null ? null : tripManager.driveManager;
        return stateMachine == null ? null : stateMachine.sdkManager;
    }

    boolean isValidTrip() {
        return validTrip;
    }

    boolean isValid() {
        return validTrip;
    }

    boolean hasLowDisplacement() {
        return lowDisplacement;
    }

    boolean isLowDisplacement() {
        return lowDisplacement;
    }

    boolean isWalkingDetected() {
        return walking;
    }

    boolean isWalking() {
        return walking;
    }
}
