package com.gallevo.sdk;

/**
 * Receives the result of an asynchronous SDK operation.
 */
public interface GallevoOperationCallback {
    /**
     * Check isSuccess() first; the error code and message are null on success.
     */
    void onCompletion(GallevoOperationResult result);
}
