package com.gallevo.sdk;

/**
 * Severity of a collision.
 */
public enum GallevoCollisionSeverity {
    HIGH,
    LOW,
    /**
     * UNKNOWN is also the default severity of a mock accident.
     */
    UNKNOWN
}
