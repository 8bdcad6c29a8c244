package com.fenvoza;

import java.util.TimerTask;

/**
 * Starts the next round of the probe.
 */
public class ProbeRoundTask extends TimerTask {
    public final ServerProbe probe;

    public ProbeRoundTask(ServerProbe probe) {
        this.probe = probe;
    }

    @Override
    public void run() {
        ServerProbe.runRound(probe);
    }
}
