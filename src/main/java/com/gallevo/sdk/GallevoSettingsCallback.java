package com.gallevo.sdk;

/**
 * Receives the SDK's settings check; settings is null if the SDK is not set up.
 */
public interface GallevoSettingsCallback {
    /**
     * Check settings for null before reading errors or warnings.
     */
    void onComplete(GallevoSettings settings);
}
