package app.speedtest;

import android.content.Context;

import app.util.ProcessorCount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs many parallel downloads spread across hosts for 15 s and estimates bandwidth from them.
 */
public class BandwidthTest extends SpeedTestStage{

    public long startTime;
    public long deadline; // Absolute timestamp in milliseconds
    public final Context context;
    public int connectionCount = 0;
    /**
     * -1 means no estimate yet; it is written by several threads, hence volatile.
     */
    public volatile double speedEstimate = -1;
    public List<Transfer> transfers = new CopyOnWriteArrayList<>();

    public List<String> hosts = new ArrayList<>();
    public HashMap<String, Float> weights = new HashMap<>();
    public HashMap<String, Integer> counts = new HashMap<>();
    public HashMap<String, Boolean> httpsByHost = new HashMap<>();
    public List<HostTime> results = new ArrayList<>();
    public volatile Boolean warmingUp = false;

    public List<Double> lowBounds = new ArrayList<>();
    public List<Double> highBounds = new ArrayList<>();

    public int maxConnections;
    public int targetConnections;
    public String guid;

    /**
     * The estimator gets the test length and whether the test has finished.
     */
    public final void updateEstimate(boolean updateProgress) {
        // Nothing to estimate before the test has started
        if( state == 1 ) {
            speedEstimate = -1;
            return;
        }

        BandwidthEstimator estimator = BandwidthEstimator.estimate(
                transfers, deadline - startTime, state == 3, false);
        speedEstimate = estimator.estimatedBandwidth;
        lowBounds = estimator.samples;
        highBounds = estimator.smoothedSamples;

        if( updateProgress ) {
            // Notify listeners about the progress ...
            notifyListeners();
        }
    }

    /**
     * Walks hosts in results order. The first half round the weighted share up, the rest round it
     * down. Example: weight 0.35 with 24 connections gives ceil 8.4 = 9 or floor = 8.
     */
    public final String pickHost(int connections) {
        int peer_count = 0;
        for( HostTime host : results ) {
            if( weights.containsKey(host.host) && counts.containsKey(host.host)) {
                peer_count += 1;
                int wantedConnections;
                if( peer_count <= results.size() / 2 ) {
                    wantedConnections = (int) Math.ceil((weights.get(host.host) * connections));
                } else {
                    wantedConnections = (int) Math.floor(weights.get(host.host) * connections);
                }
                int existingConnections = counts.get(host.host);
                if( wantedConnections > existingConnections ) {
                    // Counts the connection at selection time, so concurrent callers do not both
                    // claim the same free slot.
                    counts.put(host.host, existingConnections + 1);
                    return host.host;
                }
            }
        }
        // Null means every host is at its share; the caller falls back to the main host.
        return null;
    }

    public BandwidthTest(Context context, String host, List<String> hosts, HashMap<String, Boolean> httpsByHost) {
        super(host);

        this.context = context;
        this.hosts = hosts;
        this.guid = UUID.randomUUID().toString();

        this.httpsByHost = httpsByHost;

        try {
            int availableProcessors = ProcessorCount.get();
            // Example: 8 processors give target 24 and max 64; fewer than 4 are treated as 4.
            this.targetConnections = 3 * Math.max(4, availableProcessors);
            maxConnections = Math.max(this.targetConnections, 8 * Math.max(4, availableProcessors));
        } catch( NoSuchMethodError ignored ) {
            // Fallback when ProcessorCount.get is missing at runtime.
            this.targetConnections = 4;
            this.maxConnections = 4 + 2;
        }
        initWeights();
    }

    /**
     * Ends every download, drops its callback so no finished thread starts a new one, and marks
     * the test done.
     */
    public void stop() {
        synchronized (this) {
            for (Transfer transfer : transfers) {
                if (transfer instanceof DownloadThread) {
                    DownloadThread downloadThread = (DownloadThread) transfer;
                    downloadThread.running.set(false);
                    downloadThread.interrupt();
                    // Closing the channel unblocks a read waiting in the download thread.
                    if(downloadThread.channel != null){
                        try{
                            downloadThread.channel.close();
                        }catch (IOException e){
                        }
                        finally {
                            downloadThread.channel = null;
                        }
                    }

                    downloadThread.callback = null;
                }
            }

            setState(3);
            transfers = new ArrayList<>();
        }
    }

    /**
     * Orders higher times first. The difference is truncated to int, so hosts less than 1 apart
     * compare as equal.
     */
    public static int compareByTime(HostTime left, HostTime right) {
        return (int) (right.time - left.time);
    }

    /**
     * Fixed weight tables for one to four hosts; more hosts leave weights empty, so pickHost never
     * picks.
     */
    public final void initWeights() {
        if (this.host == null) {
            return;
        }

        int length = 1 + hosts.size();
        if( length == 1 ) {
            weights.put(host, 1f);
        } else if( length == 2 ) {
            weights.put(host, 0.5f);
            weights.put(hosts.get(0), 0.5f);
        } else if( length == 3 ) {
            weights.put(host, 0.35f);
            weights.put(hosts.get(0), 0.35f);
            weights.put(hosts.get(1), 0.3f);
        } else if( length == 4 ) {
            weights.put(host, 0.4f);
            weights.put(hosts.get(0), 0.35f);
            weights.put(hosts.get(1), 0.15f);
            weights.put(hosts.get(2), 0.1f);
        }

        counts.put(host, 0);

        for( String host : hosts ) {
            counts.put(host, 0);
        }
    }

    /**
     * Blocks the calling thread for the whole test, about 15 s.
     */
    public void execute() {
        setState(2);
        startTime = System.currentTimeMillis();
        // Deadline: 15 s after the start
        long THRESHOLD = 15000;
        deadline = startTime + THRESHOLD; // in milliseconds

        int n_hosts;
        if( hosts == null) {
            n_hosts = 1;
        } else {
            n_hosts = 1 + hosts.size();
        }

        // With several hosts, one short warm-up connection per host ranks them after 500 ms.
        if( n_hosts > 1 ) {
            // Warm up all connections
            warmingUp = true;
            for (int i = 0; i < n_hosts; i++) {
                this.connectionCount += 1;
                startTransfer(null, false, true);
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (Transfer thread : this.transfers) {
                DownloadThread down_thread = (DownloadThread) thread;
                String host = down_thread.requestHost;

                Double millis;

                if (down_thread.finishMillis > down_thread.requestSentMillis && !down_thread.running.get()) {
                    long downDurationMillis = (down_thread.finishMillis - down_thread.requestSentMillis);
                    long durationFromStart = (System.currentTimeMillis() - down_thread.requestSentMillis);
                    // Integer division happens before the multiply, so a thread that finished
                    // quickly projects its bytes onto the elapsed time in whole bytes per ms.
                    millis = Math.max(down_thread.bytesReceived / downDurationMillis * durationFromStart, down_thread.bytesReceived * 1.0);
                } else {
                    millis = down_thread.bytesReceived * 1.0;
                }

                HostTime hostTime = new HostTime(host, millis);
                results.add(hostTime);
            }
            // After sorting, the host with the most bytes comes first and becomes the main host.
            Collections.sort(results, BandwidthTest::compareByTime);

            weights.clear();
            counts.clear();

            if (results.size() > 1) {
                this.host = results.get(0).host;
            }

            int resultsLength = 0 + results.size();
            if( resultsLength == 1 ) {
                weights.put(results.get(0).host, 1f);
            } else if( resultsLength == 2 ) {
                weights.put(results.get(0).host, 0.5f);
                weights.put(results.get(1).host, 0.5f);
            } else if( resultsLength == 3 ) {
                weights.put(results.get(0).host, 0.35f);
                weights.put(results.get(1).host, 0.35f);
                weights.put(results.get(2).host, 0.3f);
            } else if( resultsLength == 4 ) {
                weights.put(results.get(0).host, 0.4f);
                weights.put(results.get(1).host, 0.35f);
                weights.put(results.get(2).host, 0.15f);
                weights.put(results.get(3).host, 0.1f);
            }

            for( HostTime host : results ) {
                // Starting at 1 counts each host's warm-up connection against its share.
                counts.put(host.host, 1);
            }

            warmingUp = false;
        } else {
            // No warm-up connections were started
            n_hosts = 0;
        }

        // Start the remaining connections
        for (int i = 0; i < this.targetConnections - n_hosts; i++) {
            this.connectionCount += 1;
            startTransfer(null, false, false);
        }

        // Update the estimate until shortly before the deadline
        int progressUpdates = 0;
        // Stops updating 500 ms before the deadline so the final estimate is made after the last
        // sleep.
        while (System.currentTimeMillis() < deadline - 500 && this.state != 3) {
            try {
                // First update after 3 s, then every 250 ms
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                Thread.sleep(progressUpdates == 0 ? 3000 : 250);
                updateEstimate(true);
                progressUpdates++;
            } catch (InterruptedException ignored) {
            }
        }

        // Wait only for the test to end ...
        try {
            if (state != 3) {
                // At least 1 ms, since sleep rejects a negative value.
                Thread.sleep(Math.max(1, deadline - System.currentTimeMillis()));
            }
            updateEstimate(true);
            setState(3);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * reuse keeps the old thread's host and channel; warmup assigns hosts round-robin; otherwise
     * hosts follow the weights.
     */
    public final void startTransfer(DownloadThread oldThread, boolean reuse, boolean warmup) {
        synchronized (this) {
            // Do not start new threads if the test should already be over
            if ( state == 3 ) {
                return;
            } else if( System.currentTimeMillis() > deadline) {
                updateEstimate(false);
                stop();
                return;
            }

            // Stop once the transfers together exceed 250 GB
            long totalRamNeeded = 0;
            for( Transfer transfer : transfers ) {
                totalRamNeeded += transfer.getBytesAt(System.currentTimeMillis());
            }

            // The long literal keeps the product from overflowing int.
            if( totalRamNeeded > 250 * 1000 * 1000 * 1000L ) {
                updateEstimate(false);
                stop();
                return;
            }
        }

        long blockSize;
        blockSize = 250 * 1000 * 1000;
        // The block size is clamped to 25 to 250 MB. It scales with the estimate divided by the
        // connection count; a -1 estimate gives the 25 MB floor.
        blockSize = Math.min(blockSize, Math.max(25 * 1000 * 1000, (long) speedEstimate / 8 * 1000 * 1000 * 10 / connectionCount));

        String host = this.host;

        synchronized (this) {
            if( reuse ) {
                if( oldThread!= null ) {
                    host = oldThread.requestHost;
                }
            } else if( warmup ) {
                // Index 0 is the main host, and indexes 1 and up map onto hosts.
                int hostIndex = (this.connectionCount - 1) % (1 + hosts.size());
                if( hostIndex > 0 && hostIndex <= hosts.size() ) {
                    host = hosts.get(hostIndex - 1);
                }
            } else {
                if (this.connectionCount > this.targetConnections) {
                    host = pickHost(connectionCount);
                } else {
                    host = pickHost(targetConnections);
                }

                if (host == null) {
                    host = this.host;
                }
            }
        }

        // A host missing from the map or marked true uses https.
        String url = (httpsByHost == null || !httpsByHost.containsKey(host) || httpsByHost.get(host) ? "https://" : "http://") +
                    host + "/download?nocache=" + UUID.randomUUID().toString() +
                    "&size=" + blockSize + "&guid=" + this.guid;


        long remainingTime = deadline - System.currentTimeMillis() - 500;
        // No transfer starts when less than 0.5 s is left before the stop margin.
        if( remainingTime < 500 ) {
            return;
        }

        // Calculate the start bytes from the old transfer
        long startBytes = 0;
        if( oldThread != null ) {
            // Continues the shifted time axis from where the old transfer's reads ended.
            startBytes = oldThread.startBytes +
                    (oldThread.lastReadMillis - oldThread.startMillis);
        }

        final DownloadThread downloadThread = new DownloadThread(url, context, startBytes, remainingTime,
            blockSize);
        downloadThread.requestHost = host;

        if( oldThread != null && reuse ) {
            if( oldThread.channel != null ) {
                downloadThread.channel = oldThread.channel;
            }
        }

        transfers.add(downloadThread);
        // Make sure that we always start enough connections but not too many
        downloadThread.callback = () -> {
            addConnections(downloadThread);
        };

        downloadThread.running.set(true);
        downloadThread.start();
    }

    @Override
    public float getProgress() {
        if( startTime == 0 ) {
            return 0;
        }

        return Math.min(1f, (System.currentTimeMillis() - startTime) / 15000f);
    }

    @Override
    public double getSpeed() {
        return this.speedEstimate;
    }

    /**
     * Creates connections if they'd be useful
     */
    private void addConnections(DownloadThread oldThread) {
        if (this.state != 3 && !this.warmingUp) {
            updateEstimate(false);
            // Example: an estimate of 300 allows round(300/6) = 50 connections, capped at
            // maxConnections and at least 4.
            long maxNeededConnections = Math.max(4, Math.min(maxConnections, Math.round(this.speedEstimate / 6)));

            double progressRatio = getProgress();
            int createdConnections = 0;
            // At most two extra connections per finished transfer, and none in the last 10 % of
            // the test.
            while((connectionCount < maxNeededConnections && progressRatio < 0.9 && createdConnections < 2 )) {
                //Creating connection
                this.connectionCount += 1;
                startTransfer(oldThread, false, false);

                createdConnections++;
            }

            // Always replaces the finished transfer on its own channel and host.
            startTransfer(oldThread, true, false);
        }
    }
}
