/*
 * Static helpers for Google Play services client events. logOnFailure attaches a callback to a
 * pending Status that logs the description and status-code text when the result is not a success.
 * handleOnConnectionSuspended sends a local "playApiClientSuspensionEvent" broadcast carrying the
 * raw cause code, the timestamp and the client type, then logs a readable cause.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class GooglePlayApiHelper {
    public static void logOnFailure(PendingResult<Status> result, final String description) {
        result.setResultCallback((new ResultCallback<Result>() {
            @Override
            public final void onResult(Result result) {
                // The cast relies on the PendingResult being typed to Status.
                Status status = (Status) result;
                if (!status.isSuccess()) {
                    String message = "Failed: " + description + " -> "
                            + CommonStatusCodes.getStatusCodeString(status.getStatusCode());
                    GallevoLogger.debugTagged("GooglePlayApiHelper$1", "onResult", message, new Object[0]);
                    IllegalStateException e = new IllegalStateException(message);
                }
            }
        }));
    }

    public static void handleOnConnectionSuspended(Context context, String clientType, long suspensionTimestamp,
            int cause) {
        String causeStr = "Not connected";
        // Cause 1 becomes "Service Disconnected", cause 2 becomes "Network lost", and any other
        // value becomes "Not connected". The broadcast carries the integer, not this text.
        if (cause == 1) {
            causeStr = "Service Disconnected";
        } else if (cause == 2) {
            causeStr = "Network lost";
        }
        Intent intent = new Intent("playApiClientSuspensionEvent").putExtra("cause", cause)
                .putExtra("suspensionTimestamp", suspensionTimestamp).putExtra("clientType", clientType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        GallevoLogger.debugTagged("GooglePlayApiHelper", "handleOnConnectionSuspended",
                "Connection suspended in %s, cause: %s", new Object[]{clientType, causeStr});
    }
}
