package com.fenvoza;

import java.util.TimerTask;

/**
 * The probe's time is up: no more rounds, and the rounds so far are posted as the result.
 */
public class ProbeTimeoutTask extends TimerTask {
    public final ServerProbe probe;

    public ProbeTimeoutTask(ServerProbe probe) {
        this.probe = probe;
    }

    @Override
    public void run() {
        // Cancelling the timer first stops further rounds before the result is built.
        probe.timer.cancel();
        // The result is delivered on the probe's handler.
        ServerProbe.getCallback(probe).postResponse(probe.handler, probe.buildResult());
    }
}
