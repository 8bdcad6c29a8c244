package com.gallevo.sdk;

/**
 * How drives are detected: automatically, not at all, or for insurance periods only.
 */
public enum GallevoDriveDetectionMode {
    /**
     * AUTO_ON is the default mode of a new GallevoConfiguration.
     */
    AUTO_ON,
    AUTO_OFF,
    INSURANCE
}
