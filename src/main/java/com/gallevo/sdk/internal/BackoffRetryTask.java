/*
 * Runs a beacon scan repeatedly while started. Each pass starts a scan, stops it 30 seconds later,
 * and schedules the next pass after a wait that grows with each pass. start() bumps mGeneration so
 * that runnables queued by an earlier start() do nothing. stop() clears mIsRunning and stops any
 * current scan.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class BackoffRetryTask implements Runnable {
    private final Context context;
    /**
     * Counted in minutes and doubled before each wait, so the waits run 2, 4, 8, 16 and 32, then
     * stay at 60 from the sixth pass on.
     */
    private long mBackoffTimeMin = 1;
    private boolean mIsRunning;
    private int mGeneration;
    private final UUID mSessionId;

    public BackoffRetryTask(Context context, UUID uuid) {
        this.context = context;
        this.mSessionId = uuid;
    }

    public final void start() {
        this.mIsRunning = true;
        ZdHandlers.postWithContext(this.context, scheduled(++this.mGeneration));
    }

    private Runnable scheduled(final int generation) {
        return new Runnable() {
            @Override
            public final void run() {
                if (generation == BackoffRetryTask.this.mGeneration) {
                    BackoffRetryTask.this.run();
                }
            }
        };
    }

    public final void stop() {
        if (this.mIsRunning) {
            this.mIsRunning = false;
            BeaconScanner.stopScan(this.context);
        }
    }

    @Override
    public final void run() {
        if (this.mIsRunning) {
            BeaconScanner.startScan(this.context, this.mSessionId);
            ZdHandlers.postWithContextDelayed(this.context, new Runnable() {
                @Override
                public final void run() {
                    BeaconScanner.stopScan(BackoffRetryTask.this.context);
                }
            }, TimeUnit.SECONDS.toMillis(30));
            // Double the pause between scans, up to one hour.
            this.mBackoffTimeMin = Math.min(this.mBackoffTimeMin * 2, 60);
            // The delay counts from the start of this scan, so after the 30 s scan ends the gap
            // before the next scan is exactly mBackoffTimeMin minutes.
            ZdHandlers.postWithContextDelayed(this.context, scheduled(this.mGeneration), TimeUnit.MINUTES.toMillis(this.mBackoffTimeMin) + TimeUnit.SECONDS.toMillis(30));
        }
    }
}
