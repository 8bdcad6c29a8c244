package com.gallevo.sdk.dataprovider;

import android.app.PendingIntent;
import android.content.Context;

import com.gallevo.sdk.GallevoOperationCallback;

/**
 * Stand-in for the Huawei Mobile Services activity recognition plug-in (HMS is not served): every
 * request is answered that Huawei Mobile Services are unavailable; there is never a pending
 * intent of its updates.
 */
public class HmsActivityService {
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
