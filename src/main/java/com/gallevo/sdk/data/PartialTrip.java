package com.gallevo.sdk.data;

/**
 * A trip in progress, saved so that it can be completed if the SDK stops before the trip ends.
 */
public class PartialTrip extends Trip {
    public static final Creator<PartialTrip> CREATOR = new DataPointCreator<>(PartialTrip.class);

    public PartialTrip() {
    }

    /**
     * Copies a Trip through its copy constructor; no fields are added here.
     */
    public PartialTrip(Trip original) {
        super(original);
    }
}
