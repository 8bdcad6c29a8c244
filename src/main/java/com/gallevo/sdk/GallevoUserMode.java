package com.gallevo.sdk;

/**
 * Whether the user drove or rode along.
 */
public enum GallevoUserMode {
    DRIVER,
    PASSENGER,
    /**
     * The value for when neither DRIVER nor PASSENGER applies.
     */
    UNAVAILABLE
}
