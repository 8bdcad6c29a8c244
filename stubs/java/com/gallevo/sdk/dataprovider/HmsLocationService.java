package com.gallevo.sdk.dataprovider;

import android.content.Context;
import android.os.Looper;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

/**
 * Stand-in for the Huawei Mobile Services location plug-in (HMS is not served): every request
 * is answered that Huawei Mobile Services are unavailable, and no location is delivered.
 */
public class HmsLocationService {
    static GallevoOperationResult unavailable() {
        return GallevoOperationResult.createError(
                GallevoErrorCode.GOOGLE_AND_HUAWEI_MOBILE_SERVICES_UNAVAILABLE,
                "Huawei Mobile Services are not available.");
    }

    public void startLocationUpdates(Context context, long intervalMillis, Looper looper,
                                     LocationHandler handler, GallevoOperationCallback callback) {
        callback.onCompletion(unavailable());
    }

    public void stopLocationUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(unavailable());
    }

    public void teardownLocationUpdates(Context context, GallevoOperationCallback callback) {
        callback.onCompletion(unavailable());
    }
}
