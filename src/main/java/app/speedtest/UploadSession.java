/*
 * Runs the upload stage as a chain of UploadConnection threads against one host. Each connection
 * that finishes triggers onConnectionDone, which refreshes the estimate and starts a successor
 * whose startOffset continues where its predecessor's span ended. The chain stops once the
 * deadline passes or 2,500,000,000 bytes have gone out in total, at which point cancelAll marks
 * the stage stopped. getSpeed recomputes the estimate from all connections on each call.
 */
package app.speedtest;

import android.content.Context;

import app.util.FinishCallback;
import app.util.ProcessorCount;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadSession extends SpeedTestStage {
    public final Context context;
    public long startTime;
    public long deadline;
    public String guid;
    /**
     * Holds the latest bandwidth estimate, or -1 while state is 1; it is not a fraction of
     * completion.
     */
    public double progress = -1;
    public List<Transfer> connections = new CopyOnWriteArrayList<>();
    public int maxConnections;
    public List<Double> bandwidthSamples = new ArrayList<>();
    public List<Double> smoothedSamples = new ArrayList<>();
    public volatile Boolean lowBandwidth = false;
    public volatile Boolean secure = true;

    @Override
    public float getProgress() {
        if (startTime == 0) {
            return 0;
        }
        // Progress is based on time alone: 7.5 s after startTime gives 0.5, and it is capped at 1
        // from 15 s on.
        return Math.min(1, (System.currentTimeMillis() - startTime) / 15000.0f);
    }

    public final void startConnection(UploadConnection lastConnection) {
        long startOffset = 0;
        synchronized (this) {
            // state 3: stopped
            if (state == 3) {
                return;
            }
            if (System.currentTimeMillis() <= deadline) {
                long bytesSent = 0;
                for (Transfer connection : connections) {
                    // The cast requires every entry in connections to be an UploadConnection.
                    bytesSent += ((UploadConnection) connection).bytesSent;
                }
                if (bytesSent > 2500000000L) {
                    cancelAll();
                    return;
                }
            } else {
                cancelAll();
                return;
            }
        }
        String scheme = secure ? "https://" : "http://";
        String relativePath = String.format("/upload?nocache=%s&guid=%s", UUID.randomUUID().toString(), guid);
        String url = new StringBuilder(scheme).append(this.host).append(relativePath).toString();
        // Time left before the deadline, minus 500 ms. With under 1 s left, e.g. 800 ms giving
        // 300, no successor starts.
        long _maxDuration = deadline - System.currentTimeMillis() - 500;
        if (_maxDuration < 500) {
            return;
        }
        if (lastConnection != null) {
            long startBytes = lastConnection.getStartBytes();
            // The successor starts on the timeline where its predecessor's span ended, so their
            // getBytesAt ranges follow one another.
            startOffset = lastConnection.getDuration() + startBytes;
        }
        UploadConnection conn = new UploadConnection(context, url, 25000000,
                startOffset, _maxDuration, lowBandwidth);
        connections.add(conn);
        FinishCallback onFinished = () -> onConnectionDone(conn);
        // running, onFinished and, in low-bandwidth mode, firstByteTime must be set before start:
        // the write loop needs running, and run() calls onFinished when it ends.
        conn.running.set(true);
        conn.onFinished = onFinished;
        if (conn.smallBuffer) {
            conn.firstByteTime = System.currentTimeMillis();
        }
        conn.start();
    }

    public final void updateEstimate() {
        BandwidthEstimator bandwidthEstimate;
        if (state == 1) {
            progress = -1;
            return;
        }
        if (!lowBandwidth) {
            // The two calls differ only in checkFirstValue, which equals lowBandwidth. State 3
            // makes the estimator take the span from the connections and give the trimmed mean
            // full weight.
            bandwidthEstimate = BandwidthEstimator.estimate(connections, deadline - startTime, state == 3, false);
        } else {
            bandwidthEstimate = BandwidthEstimator.estimate(connections, deadline - startTime, state == 3, true);
        }
        progress = bandwidthEstimate.estimatedBandwidth;
        bandwidthSamples = bandwidthEstimate.samples;
        smoothedSamples = bandwidthEstimate.smoothedSamples;
    }

    /**
     * Stamps lastWriteTime on connections that are unfinished or in small-buffer mode, so
     * getDuration covers the time up to the cancel. The list is then replaced by a copy, so later
     * estimates still see the cancelled connections.
     */
    public void cancelAll() {
        // While this lock is held, a startConnection triggered by a connection that is just ending
        // waits, then finds state 3 and returns. Each cancelled run() still calls onFinished,
        // which returns at state 3.
        synchronized (this) {
            for (Transfer connection : connections) {
                if (connection instanceof UploadConnection) {
                    UploadConnection uploadConn = (UploadConnection)connection;
                    if (!uploadConn.completed || uploadConn.smallBuffer) {
                        uploadConn.lastWriteTime = System.currentTimeMillis();
                    }
                    uploadConn.cancelled = true;
                    uploadConn.running.set(false);
                    uploadConn.interrupt();
                }
            }
            this.setState(3);
            this.connections = new CopyOnWriteArrayList<>(connections);
        }
    };

    private void onConnectionDone(UploadConnection conn) {
        if (state == 3) {
            return;
        }
        updateEstimate(); // update connection bandwidth data
        startConnection(conn);
    }

    public UploadSession(Context context, String host, double estimatedBandwidth, boolean secure) {
        super(host);
        this.context = context;
        this.guid = UUID.randomUUID().toString();
        this.secure = secure;
        try {
            // An estimate up to 25 gives one connection and up to 50 gives four, both in
            // low-bandwidth mode; above that it is at least four, or the processor count. An
            // estimate of 30 gives 4 small-buffer connections.
            if (estimatedBandwidth <= 25) {
                maxConnections = 1;
                this.lowBandwidth = true;
            } else if (estimatedBandwidth <= 50) {
                maxConnections = 4;
                this.lowBandwidth = true;
            } else {
                maxConnections = 1 * Math.max(4, ProcessorCount.get());
            }
        } catch (NoSuchMethodError e) {
            // Falls back to 4 connections when ProcessorCount.get() raises NoSuchMethodError.
            maxConnections = 4;
        }
    }

    @Override
    public double getSpeed() {
        this.updateEstimate();
        return this.progress;
    }
}
