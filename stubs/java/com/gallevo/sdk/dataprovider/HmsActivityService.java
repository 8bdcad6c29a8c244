package com.gallevo.sdk.dataprovider;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * Stand-in for the Huawei Mobile Services activity recognition plug-in (HMS is not served): every
 * request is answered that Huawei Mobile Services are unavailable; there is never a pending
 * intent of its updates.
 */
public class HmsActivityService {
    /** Huawei activity recognition results never arrive, so there is none in any intent. */
    public RecognizedActivity getRecognizedActivity(Intent intent) {
        return null;
    }

    public PendingIntent getPendingIntentIfExists(Context context) {
        return null;
    }

    public void startActivityUpdates(Context context, long intervalSeconds, GallevoOperationCallback callback) {
        callback.onCompletion(HmsLocationService.unavailable());
    }

    public void stopActivityUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(HmsLocationService.unavailable());
    }

    public void teardownActivityUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(HmsLocationService.unavailable());
    }

    public void startActivityTransitionUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(HmsLocationService.unavailable());
    }

    public void stopActivityTransitionUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(HmsLocationService.unavailable());
    }
}
