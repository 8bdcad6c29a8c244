package com.fenvoza;

import java.util.ArrayList;

/**
 * One hop of one probe round: an echo with the hop number as TTL. The router that answers (or the
 * host itself, which flags the sample) and the time it took fill the hop's slot; no answer leaves
 * it empty.
 */
public class ProbeThread extends WorkerThread {
    public final ServerProbe probe;
    public final int hop;
    public final ArrayList<ServerProbe.ProbeSample> samples;

    public ProbeThread(ServerProbe probe, int hop, ArrayList<ServerProbe.ProbeSample> samples) {
        this.probe = probe;
        this.hop = hop;
        this.samples = samples;
    }

    @Override
    public void run() {
        // The hop number is the TTL, and the wait is 1 s.
        Object[] answer = PingBlaster.echo(probe.host, hop, 1);
        // When nothing answers, the hop's slot keeps whatever it held.
        if (answer == null) {
            return;
        }
        String address = (String) answer[0];
        synchronized (samples) {
            // samples must already have an index hop, because set replaces and never grows the
            // list. The lock orders writes from hop threads running in parallel.
            samples.set(hop, probe.new ProbeSample(hop, address, address.equals(probe.host), (Double) answer[1]));
        }
    }
}
