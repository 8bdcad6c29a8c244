/*
 * Uploads zero-filled data over a raw socket as a single HTTP POST and records how many bytes had
 * gone out at each moment. run() resolves the host, connects and writes hand-built headers, then
 * writes the body buffer by buffer. The first written byte starts a sampler thread that appends a
 * (timestamp, bytesSent) pair every 100 ms while running is true. Timestamps are shifted by
 * startOffset so several connections share one timeline, and getBytesAt reads that timeline back
 * for the estimator. At the end, run() clears running, stops the sampler, sets completed unless
 * cancelled and calls onFinished, which must be set before start().
 */
package app.speedtest;

import android.content.Context;
import android.util.Pair;

import app.util.FinishCallback;
import app.util.SocketProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadConnection extends Transfer {
    public final long maxDuration;
    public final Context context;
    public AtomicBoolean running = new AtomicBoolean(false);
    public AtomicBoolean ipv6 = new AtomicBoolean(false);
    public volatile Boolean cancelled = false;
    public volatile Boolean completed = false;
    public volatile Boolean smallBuffer = false;
    public FinishCallback onFinished;
    /**
     * Position of this connection on the shared timeline; getBytesAt returns 0 before it.
     */
    public volatile long startOffset = 0;
    public long lastWriteTime;
    public long finishTime;
    public volatile long bytesSent = 0;
    public volatile long firstByteTime;
    public final List<Pair<Long, Long>> progressSamples = new ArrayList<>();
    public final URL url;
    public final long contentLength;
    public final Thread worker = new Thread(this::recordProgress);

    public UploadConnection(Context context, String url, long contentLength,
                            long startOffset, long maxDuration, boolean smallBuffer) {
        this.contentLength = contentLength;
        this.context = context;
        this.startOffset = startOffset;
        this.maxDuration = maxDuration;
        this.smallBuffer = smallBuffer;
        setPriority(10);
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid URL: " + url);
        }
    }

    @Override
    public long getStartBytes() {
        return startOffset;
    }

    @Override
    public long getBytesAt(long timestamp) {
        Long prev_timestamp = startOffset;
        Long prev_bytes_sent = Long.valueOf(0);
        long duration = getDuration();
        if (timestamp < startOffset) {
            return 0;
        }
        // At or after the end of this connection's span the total is returned, reduced to 95% in
        // small-buffer mode to match the linear estimate below.
        if (duration != 0 && timestamp >= startOffset + duration) {
            if (smallBuffer) {
                return (long)(bytesSent - bytesSent * 1.0 * 0.05);
            }
            return (long) bytesSent;
        }

        // Uses a linear estimate instead of the samples: 95% of the bytes spread evenly over the
        // duration, measured from startOffset.
        if ((cancelled && !completed && duration != 0) || smallBuffer) {
            // estimate bytes sent when canceling a connection
            double estimated = bytesSent - bytesSent * 1.0 * 0.05;
            // This is reached only in small-buffer mode, since the cancelled branch needs a
            // nonzero duration. For example, 1000000 bytes over 2000 ms, read 500 ms after
            // startOffset, gives 950000 / 2000 * 500 = 237500.
            if (duration == 0) {
                return (long) estimated;
            }
            return (long) (estimated / duration * (timestamp - startOffset));
        }

        int size = progressSamples.size();
        // Interpolates linearly between the previous point, starting at (startOffset, 0), and the
        // first sample beyond timestamp: from (1000, 0) to (1100, 50000), timestamp 1050 gives
        // 25000. Past the last sample its byte count is returned, and an empty list gives 0.
        for (int i = 0; i < size; i++) {
            Pair<Long, Long> item = progressSamples.get(i);
            if (item != null) {
                long item_timestamp = item.first;
                long item_bytes_sent = item.second;
                if (item_timestamp == timestamp) {
                    return item_bytes_sent;
                }
                if (item_timestamp > timestamp) {
                    double change = (double)(timestamp - prev_timestamp) / (item_timestamp - prev_timestamp)
                            * (item_bytes_sent - prev_bytes_sent);
                    return (long)(prev_bytes_sent + change);
                }
                prev_timestamp = item_timestamp;
                prev_bytes_sent = item_bytes_sent;
            }
        }

        return prev_bytes_sent;
    }

    @Override
    public long getDuration() {
        // lastWriteTime moves on writes after the first and in cancelAll. A negative gap, such as
        // after only one write, counts as 0.
        long duration = lastWriteTime - firstByteTime;
        return duration < 0 ? 0 : duration;
    }

    private void recordProgress() {
        while (running.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // worker.interrupt() at the end of run() wakes the sampler from its sleep and ends
                // it.
                return;
            }
            progressSamples.add(new Pair<>(
                    System.currentTimeMillis() - firstByteTime + startOffset,
                    bytesSent
            ));
        }
    }

    @Override
    public void run() {
        Socket socket = null;
        try {
            completed = false;
            // A URL without an explicit port uses 80, whatever its scheme.
            int portNumber = url.getPort() == -1 ? 80 : url.getPort();
            InetAddress address = InetAddress.getByName(url.getHost());
            if (address instanceof Inet6Address) {
                ipv6.set(true);
            }
            long start = System.currentTimeMillis();

            socket = SocketProvider.createSocket(context);
            socket.connect(new InetSocketAddress(address, portNumber));

            // Polls every 10 ms until the socket is connected, 10 s have passed since start, or
            // running is cleared.
            while (
                System.currentTimeMillis() - start < 10000 &&
                !socket.isConnected() && running.get()
            ) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("POST ").append(url.getPath()).append(" HTTP/1.1\r\n");
            builder.append("Host: ").append(url.getHost());
            // The Host header names the port only when it is not 80.
            if (portNumber != 80) {
                builder.append(':').append(portNumber);
            }
            builder.append("\r\n");
            builder.append("Connection: close\r\n");
            builder.append("User-Agent: " +
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/59.0.3071.104 Safari/537.36\r\n")
                    .append("Content-Length: ").append(this.contentLength)
                    .append("\r\n\r\n");

            String headers = builder.toString();

            OutputStream output = socket.getOutputStream();
            output.write(headers.getBytes());

            long remain = contentLength;

            // Small-buffer mode writes 1 KiB per call instead of 8 KiB, so bytesSent advances in
            // finer steps.
            final byte[] content = smallBuffer ? new byte[1024] : new byte[8192];

            final InputStream inputStream = socket.getInputStream();
            // Writing stops when the body is done, the socket drops, the server has sent any bytes
            // back, maxDuration has passed since before the connect, or running is cleared. With
            // 10000 bytes left and 8 KiB buffers, the last two writes are 8192 and 1808.
            while (
                remain > 0 &&
                socket.isConnected() &&
                inputStream.available() == 0 &&
                System.currentTimeMillis() - start < maxDuration && running.get()
            ) {
                int sent = (int)Math.min(remain, content.length);
                output.write(content, 0, sent);
                bytesSent += sent;
                // The first write stamps firstByteTime and starts the sampler, and later writes
                // move lastWriteTime. In small-buffer mode UploadSession sets firstByteTime before
                // start, so the sampler never starts and every write, the first included, updates
                // lastWriteTime.
                if (sent > 0 && firstByteTime == 0) {
                    firstByteTime = System.currentTimeMillis();
                    worker.start();
                } else if (firstByteTime != 0) {
                    lastWriteTime = System.currentTimeMillis();
                }
                remain -= sent;
            }
            output.flush();
        } catch (IOException e) {
            // a failed lookup, connect or write ends this connection
        } finally {
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs after an IOException as well: clearing running ends the sampler loop, and the
        // interrupt wakes it from its sleep.
        running.set(false);
        try {
            worker.interrupt();
        } catch (RuntimeException ignored) {}
        finishTime = System.currentTimeMillis();
        // A cancelled connection keeps completed false, and getBytesAt uses that to choose the
        // linear estimate.
        if (!cancelled) {
            completed = true;
        }
        onFinished.onFinish();
    }
}
