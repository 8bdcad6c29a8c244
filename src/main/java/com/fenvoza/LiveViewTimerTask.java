package com.fenvoza;

import android.os.SystemClock;

import java.util.TimerTask;

/**
 * Every 5 s: closes the live view session once the server's keep-alive deadline has passed.
 */
public class LiveViewTimerTask extends TimerTask {
    public final LiveViewClient client;

    public LiveViewTimerTask(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // elapsedRealtime counts deep sleep, so the deadline must come from the same clock.
        if (SystemClock.elapsedRealtime() > LiveViewClient.getDeadline(client)) {
            // Cancelled first, so the task does not fire again while the connection is closing.
            cancel();
            client.abortConnection();
        }
    }
}
