package com.gallevo.sdk;

/**
 * Severity of a drive event.
 */
public enum GallevoEventSeverity {
    HIGH,
    LOW,
    NOT_AVAILABLE
}
