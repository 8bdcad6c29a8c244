package com.gallevo.sdk;

/**
 * Side of the vehicle that took the impact of a collision.
 */
public enum GallevoDirectionOfImpact {
    FRONT,
    REAR,
    BROADSIDE,
    /**
     * UNKNOWN is also the default impact direction of a mock accident.
     */
    UNKNOWN
}
