package com.gallevo.sdk;

/**
 * Star rating of the driving behaviour for one event type.
 */
public enum GallevoStarRating {
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    /**
     * Last by ordinal, so comparing ordinals ranks it above FIVE.
     */
    NOT_AVAILABLE
}
