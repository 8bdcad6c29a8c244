package com.fenvoza;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures the round trip to an IPv6 host packetCount times with InetAddress.isReachable (an echo,
 * or a TCP connection attempt where echo is not allowed); each time is in ms, -1 where the host did
 * not answer within timeoutMs.
 */
public class LatencyProbe implements Startable {
    public final Context context;
    public final String host;
    public final GarnoLixCallback<List<Integer>> resultCallback;
    public final GarnoLixCallback<Integer> singleCallback;
    public final int count;
    public final int intervalMs;
    public final int timeoutMs;
    /**
     * Passed to isReachable as the TTL; the null interface lets the system pick one.
     */
    public final int hopLimit;
    public final Handler handler = GarnoLixCallback.getHandler();
    /**
     * Volatile because cancel() runs on another thread; it is checked only between attempts, so an
     * attempt already running still finishes.
     */
    public volatile boolean cancelled;

    public LatencyProbe(Context context, String host, GarnoLixCallback<List<Integer>> resultCallback, GarnoLixCallback<Integer> singleCallback,
                        int count, int payloadSize, int intervalMs, int timeoutMs, int hopLimit) {
        this.context = context;
        this.host = host;
        this.resultCallback = resultCallback;
        this.singleCallback = singleCallback;
        this.count = count;
        this.intervalMs = intervalMs;
        this.timeoutMs = timeoutMs;
        this.hopLimit = hopLimit;
    }

    @Override
    public void start() {
        new WorkerThread() {
            @Override
            public void run() {
                List<Integer> times = new ArrayList<>();
                // Cancelling ends the loop early, but the partial list is still delivered below.
                for (int i = 0; i < count && !cancelled; i++) {
                    int time = -1;
                    try {
                        // The clock starts before getByName, so name resolution counts toward the
                        // time.
                        long start = SystemClock.elapsedRealtime();
                        if (InetAddress.getByName(host).isReachable(null, hopLimit, timeoutMs)) {
                            time = (int) (SystemClock.elapsedRealtime() - start);
                        }
                    } catch (IOException e) {
                        time = -1;
                    }
                    // One entry per attempt, in order.
                    times.add(time);
                    if (singleCallback != null) singleCallback.postResponse(handler, time);
                    // Also sleeps after the last attempt, so the full list arrives intervalMs
                    // after the final result.
                    SystemClock.sleep(intervalMs);
                }
                // Always posted, even when cancelled; empty when count is 0 or less.
                resultCallback.postResponse(handler, times);
            }
        }.start();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
