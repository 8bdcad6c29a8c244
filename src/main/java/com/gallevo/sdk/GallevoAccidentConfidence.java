package com.gallevo.sdk;

/**
 * Confidence that a reported accident really happened.
 */
public enum GallevoAccidentConfidence {
    HIGH,
    LOW,
    /**
     * INVALID marks a confidence that is neither HIGH nor LOW.
     */
    INVALID
}
