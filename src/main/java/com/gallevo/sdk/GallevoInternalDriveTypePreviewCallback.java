package com.gallevo.sdk;

/**
 * Receives the internal drive type preview; null if the SDK is not set up.
 */
public interface GallevoInternalDriveTypePreviewCallback {
    /**
     * preview is null when the SDK is not set up, so check it before use.
     */
    void onCompletion(GallevoInternalDriveTypePreview preview);
}
