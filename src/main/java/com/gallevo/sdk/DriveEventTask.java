package com.gallevo.sdk;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.SdkDispatcher;

/**
 * Runs on the SDK handler after the app's {@link GallevoBroadcastReceiver} handled a callback:
 * hands the broadcast, with the times the app's callback started and ended, to the SDK, which
 * then drops the delivered callback from its pending queue and records accident callback delays.
 */
final class DriveEventTask implements Runnable {
    private final Context context;
    private final Intent intent;
    private final long callbackStartTimestamp;
    private final long callbackEndTimestamp;

    DriveEventTask(Context context, Intent intent, long callbackStartTimestamp, long callbackEndTimestamp) {
        this.context = context;
        this.intent = intent;
        this.callbackStartTimestamp = callbackStartTimestamp;
        this.callbackEndTimestamp = callbackEndTimestamp;
    }

    @Override
    public void run() {
        // Copies the intent rather than adding extras to the original. The SDK reads the callback
        // start and end times from the copy under these two keys.
        Intent completed = new Intent(intent)
                .putExtra("public_callback_start_timestamp_key", callbackStartTimestamp)
                .putExtra("public_callback_end_timestamp_key", callbackEndTimestamp);
        SdkDispatcher.handleBroadcast(context, completed);
    }
}
