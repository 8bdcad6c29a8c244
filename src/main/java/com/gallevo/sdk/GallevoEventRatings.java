package com.gallevo.sdk;

/**
 * Star ratings of a drive, per event type.
 */
public class GallevoEventRatings {
    /**
     * Every rating starts as NOT_AVAILABLE, never null, so unrated types need no null check.
     */
    public GallevoStarRating aggressiveAccelerationRating = GallevoStarRating.NOT_AVAILABLE;
    public GallevoStarRating hardBrakeRating = GallevoStarRating.NOT_AVAILABLE;
    public GallevoStarRating hardTurnRating = GallevoStarRating.NOT_AVAILABLE;
    public GallevoStarRating speedingRating = GallevoStarRating.NOT_AVAILABLE;
    public GallevoStarRating phoneHandlingRating = GallevoStarRating.NOT_AVAILABLE;
}
