/*
 * Resolves a host name to an IPv4 address, then on a timer starts rounds of ProbeThread workers,
 * one per hop from 1 to threadCount, each round writing into its own slot list in segments.
 * buildResult later folds the rounds into per-hop ResultSegment totals of samples, labels and
 * failures, and it is posted through the callback when resolution fails. The round timer, the
 * timeout timer and the worker threads are all given this object, so segments is shared between
 * them.
 */
package com.fenvoza;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import java.util.ArrayList;
import java.util.Timer;

public class ServerProbe {
    public final String name;
    public final int threadCount;
    public GarnoLixCallback<ProbeResult> callback;
    public Handler handler;
    public Timer timer;
    public String host;
    /**
     * Counts calls to startThreads; it goes up by one per round.
     */
    public int round;
    // One list of samples per round, indexed by hop; index 0 is unused
    public ArrayList<ArrayList<ProbeSample>> segments;

    public ServerProbe(String name, int threadCount, GarnoLixCallback<ProbeResult> callback) {
        this.name = name;
        this.threadCount = threadCount;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
        round = 0;
        segments = new ArrayList<>();
    }

    /**
     * Adds a fresh round whose list has threadCount + 1 null slots so hops index directly
     * (threadCount 3 gives slots 0..3), then starts one ProbeThread per hop with a 20 ms pause
     * between starts; an interrupt during a pause is printed and the loop carries on.
     */
    public final void startThreads() {
        int currentRound = round++;
        int nextHop = 1;

        ArrayList<ProbeSample> segmentSamples = new ArrayList<>();
        for (int i = 0; i <= threadCount; i++) {
            segmentSamples.add(null);
        }
        segments.add(segmentSamples);

        for (; nextHop <= threadCount; nextHop++) {
            ProbeThread th = new ProbeThread(this, nextHop, segmentSamples);
            th.start();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot i of a round maps to hop i: a round of [unused, A, null, T] with T the target adds A to
     * hop 1, a failure to hop 2 and T to hop 3; had T been at hop 2, hop 3 would get nothing from
     * that round. Each call removes a round from segments, so a second call drops another one.
     */
    public ProbeResult buildResult() {
        ProbeResult result = new ProbeResult();
        result.host = name;

        if (segments.size() > 0) {
            // Drop the most recent round
            segments.remove(segments.size() - 1);
        }

        for (ArrayList<ProbeSample> segmentSamples : segments) {
            // Within a round, counting stops at the target's sample; slots that were never
            // filled count as failures for that hop.
            for (int i = 1; i < segmentSamples.size(); i++) {
                ProbeSample sample = segmentSamples.get(i);

                if (sample != null) {
                    result.addSample(sample.index, sample.value, sample.label, sample.isTarget);

                    if (sample.isTarget) {
                        break;
                    }
                } else {
                    result.addFailure(i);
                }
            }
        }

        return result;
    }

    /**
     * Blocks on a DNS A-record lookup for name before any round starts; with no answer or a parse
     * error it posts the result built so far and schedules no timers.
     */
    public void startProbe() {
        try {
            Lookup iteration = new Lookup(name, Type.A);

            // Only the first record is used, and it is cast to ARecord.
            Record[] result = iteration.run();

            if (result != null && result.length != 0) {
                ARecord info = (ARecord) result[0];

                host = info.getAddress().getHostAddress();
            } else {
                callback.postResponse(handler, buildResult());
                return;
            }
        } catch (TextParseException ex) {
            ex.printStackTrace();
            callback.postResponse(handler, buildResult());
            return;
        }

        // Timeout after 4 minutes
        new Timer().schedule(new ProbeTimeoutTask(this), 4 * 60 * 1000);

        timer = new Timer();
        // The first round runs at once and then every 2 seconds; only this timer is kept in the
        // timer field, the timeout timer is not.
        timer.schedule(new ProbeRoundTask(this), 0, 2000);
    }

    public static void runRound(ServerProbe probe) {
        probe.startThreads();
    }

    public static GarnoLixCallback<ProbeResult> getCallback(ServerProbe probe) {
        return probe.callback;
    }

    class ProbeSample {
        public ProbeSample(int index, String label, boolean isTarget, double value) {
            this.index = index;
            this.label = label;
            this.isTarget = isTarget;
            this.value = value;
        }

        public int index;
        public String label;
        public double value;
        public boolean isTarget;
    }

    public class ProbeResult {
        public String host;
        public ArrayList<ResultSegment> samples = new ArrayList<>();

        /**
         * Pads samples with empty segments up to hop, so list index equals hop; a failure raises
         * count but adds no value, so count minus values.size() gives the failures at that hop.
         */
        public void addFailure(int hop) {
            while (samples.size() <= hop) {
                samples.add(new ResultSegment(samples.size()));
            }

            ResultSegment segment = samples.get(hop);

            segment.count++;
        }

        /**
         * Labels are kept once per hop, compared ignoring case; each call adds its value and
         * raises count, and reachedTarget stays true once any target sample lands here. Example:
         * hop 2 on an empty list first creates segments 0, 1 and 2.
         */
        public void addSample(int hop, double value, String address, boolean isTarget) {
            while (samples.size() <= hop) {
                samples.add(new ResultSegment(samples.size()));
            }

            ResultSegment segment = samples.get(hop);

            boolean found = false;

            for (String label : segment.labels) {
                if (label.equalsIgnoreCase(address)) {
                    found = true;
                }
            }

            if (!found) {
                segment.labels.add(address);
            }

            segment.count++;

            segment.values.add(value);

            if (isTarget) {
                segment.reachedTarget = true;
            }
        }

        /**
         * Totals for one hop across all rounds; index equals its position in ProbeResult.samples.
         */
        class ResultSegment {
            public ArrayList<String> labels;
            public ArrayList<Double> values;
            public int count;
            public boolean reachedTarget;
            public int index;

            public ResultSegment(int index) {
                this.index = index;
                labels = new ArrayList<>();
                values = new ArrayList<>();
                count = 0;
                reachedTarget = false;
            }
        }
    }
}
