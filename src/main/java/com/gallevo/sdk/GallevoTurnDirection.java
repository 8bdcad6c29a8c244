package com.gallevo.sdk;

/**
 * Direction of a hard turn.
 */
public enum GallevoTurnDirection {
    /**
     * Only LEFT and RIGHT exist; there is no unknown value.
     */
    LEFT,
    RIGHT
}
