package com.gallevo.sdk.feedback;

/**
 * Feedback the user can give on a drive.
 */
public final class GallevoFeedback {
    /**
     * Holds only the nested enum, so it is never instantiated.
     */
    private GallevoFeedback() {}

    /**
     * What a drive really was.
     */
    public enum DriveCategory {
        CAR,
        CAR_DRIVER,
        CAR_PASSENGER,
        MOTORCYCLE,
        BUS,
        TRAIN,
        TRANSIT,
        FLIGHT,
        BICYCLE,
        FOOT,
        NOT_CAR,
        OTHER,
        INVALID
    }
}
