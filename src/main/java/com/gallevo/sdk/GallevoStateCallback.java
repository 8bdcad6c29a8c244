package com.gallevo.sdk;

/**
 * Receives the SDK state; state is null if the SDK is not set up.
 */
public interface GallevoStateCallback {
    /**
     * Check state for null before reading any field.
     */
    void onComplete(GallevoState state);
}
