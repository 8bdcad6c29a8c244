package app.speedtest;

import android.content.Context;
import android.util.Pair;

import app.util.FinishCallback;
import app.util.SocketProvider;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One HTTP GET over a blocking socket channel, counting body bytes and sampling the count every
 * 100 ms.
 */
public class DownloadThread extends Transfer {

    public final Context context;
    public long startBytes = 0;
    public final long timeoutMillis;
    public final URL url;
    public long endBytes;
    public String requestHost;

    // Bytes received so far
    public long bytesReceived;

    // Time the request was sent; time between the first and the last read
    public long requestSentMillis, readSpanMillis;

    // Timestamps of the first read, the end of the run and the last read
    public long startMillis, finishMillis, lastReadMillis;

    public FinishCallback callback;

    public final List<Pair<Long, Long>> samples = new ArrayList<>();
    public AtomicBoolean running = new AtomicBoolean(false);
    public AtomicBoolean ipv6 = new AtomicBoolean(false);

    public final Thread ticker = new Thread(this::recordSamples);

    // Record sample bandwidth measurements
    private void recordSamples() {
        while( running.get() ) {
            try {
                Thread.sleep(100);
            } catch( InterruptedException e ) {
                return;
            }

            long now = System.currentTimeMillis();
            // Reads the counter once so the sample holds a single value while the reader thread
            // keeps adding to it.
            long bytes = bytesReceived;
            samples.add(new Pair<>(
                    (now - startMillis) + startBytes,
                    bytes));
        }
    }

    /**
     * Create a new download thread
     * @param url URL
     * @param startBytes_ Number of bytes that were already downloaded
     * @param timeoutMillis_ Timeout, in milliseconds
     */
    public DownloadThread(String url, Context context, long startBytes_, long timeoutMillis_, long chunkSize) {
        this.context = context;
        startBytes = startBytes_;
        timeoutMillis = timeoutMillis_;
        endBytes = chunkSize;
        // setPriority must be called before start() to affect the thread.
        setPriority(Thread.MAX_PRIORITY);
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid URL: " + url);
        }
    }

    public SocketChannel channel;

    @Override
    public void run() {
        // Start time of the download
        long startMillis = System.currentTimeMillis();

        try {
            // Connect
            int port = url.getPort();
            if( port == -1 ) {
                port = 80;
            }

            // A channel handed over from an earlier transfer is reused as is, so the connect and
            // socket options here run only for a fresh connection.
            if(channel == null) {
                InetAddress ip = InetAddress.getByName(url.getHost());
                if( ip instanceof Inet6Address ) {
                    ipv6.set(true);
                }

                InetSocketAddress endpoint = new InetSocketAddress(ip, port);
                Socket socket = SocketProvider.createSocket(context);
                channel = SocketChannel.open();
                // Binding to the provided socket's local address keeps the traffic on the
                // interface that socket was created for.
                if( socket.getLocalSocketAddress() != null ) {
                    channel.bind(socket.getLocalSocketAddress());
                }
                channel.configureBlocking(true);
                channel.setOption(StandardSocketOptions.SO_RCVBUF, 64 * 1024 * 1024);
                channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                channel.setOption(StandardSocketOptions.IP_TOS, 8);
                channel.connect(endpoint);
            }

            // Waits at most 10 s and at most timeoutMillis; the request is written afterwards even
            // if the channel never connected, and that write then fails into the catch below.
            while( System.currentTimeMillis() - startMillis < 10000
                    && !channel.isConnected()
                    && running.get()
                    && System.currentTimeMillis() - startMillis < timeoutMillis ) {
                try {
                    Thread.sleep(10);
                } catch(InterruptedException ignored) {
                }
            }

            // Send the HTTP GET
            ByteBuffer sendBuffer;

            // Write the HTTP request
            requestSentMillis = System.currentTimeMillis();

            StringBuilder requestBuilder = new StringBuilder();
            // The query is appended unconditionally; a URL without a query would send the text
            // "null" after the question mark.
            requestBuilder.append("GET ").append(url.getPath() + '?' + url.getQuery()).append(" HTTP/1.1\r\n");
            requestBuilder.append("Host: ").append(url.getHost());
            // The Host header names the port only when it is not 80, so an https URL with no
            // explicit port gets 80 here.
            if( port != 80 ) {
                requestBuilder.append(':').append(port);
            }
            requestBuilder.append("\r\n");
            requestBuilder.append("Content-type: application/octet-stream\r\n");
            requestBuilder.append("Connection: keep-alive\r\n");
            requestBuilder.append("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36\r\n");
            requestBuilder.append("Accept: */*\r\n\r\n");

            // The request text is encoded with the platform default charset; the buffer is sized
            // from that same encoding.
            sendBuffer = ByteBuffer.allocate(requestBuilder.toString().getBytes().length);
            sendBuffer.put(requestBuilder.toString().getBytes());
            sendBuffer.flip();

            while( sendBuffer.hasRemaining()
                    && running.get()
                    && System.currentTimeMillis() - startMillis < timeoutMillis ) {
                channel.write(sendBuffer);
            }

            long writeTime = System.currentTimeMillis();

            // Read the HTTP status line and skip the response headers
            ByteBuffer receiveBuffer = ByteBuffer.allocateDirect(1024 * 1024);
            int httpResponseCode = -1;
            // The header loop stops at the first blank line; any body bytes that arrived in the
            // same read stay in the buffer.
            while( channel.read(receiveBuffer) != -1
                    && running.get()
                    && System.currentTimeMillis() - startMillis < timeoutMillis ) {
                receiveBuffer.flip();

                if( httpResponseCode == -1 ) {
                    // HTTP/1.1 200
                    //         ^ ^ ^
                    httpResponseCode = (receiveBuffer.get(9) - '0') * 100
                            + (receiveBuffer.get(10) - '0') * 10
                            + (receiveBuffer.get(11) - '0');
                }

                boolean headersReceived = true;
                try {
                    // Consumes bytes up to and including the CRLF CRLF that ends the headers;
                    // running out of bytes ends the scan by exception.
                    while (receiveBuffer.get() != '\r'
                            || receiveBuffer.get() != '\n'
                            || receiveBuffer.get() != '\r'
                            || receiveBuffer.get() != '\n') {

                    }
                } catch( BufferUnderflowException e ) {
                    headersReceived = false;
                    // Steps back 3 bytes so a terminator split across two reads is still matched.
                    // This needs at least 3 consumed bytes, or position() throws.
                    receiveBuffer.position(receiveBuffer.position() - 3); // Keep the last bytes in case \r\n\r\n spans two reads
                }

                if( headersReceived ) {
                    // Body bytes that came with the headers
                    receiveBuffer.compact();
                    // After compact, position equals the count of body bytes already read past the
                    // headers, so counting starts from there.
                    bytesReceived = receiveBuffer.position();
                    break;
                }

                receiveBuffer.compact();
            }

            // Receive the response and handle partial receives
            while( bytesReceived < endBytes
                    && channel.isConnected()
                    && System.currentTimeMillis() - startMillis < timeoutMillis
                    && System.currentTimeMillis() - writeTime < 10000
                    && running.get() ) {
                int received;
                received = channel.read(receiveBuffer);
                if( received > 0) {
                    bytesReceived += received;
                }

                // Data is discarded; only the count matters, so the buffer is simply reset each
                // pass.
                receiveBuffer.clear();

                // Start the background bandwidth recording thread
                // This happens at most once
                if( this.startMillis == 0 ) {
                    this.startMillis = System.currentTimeMillis();
                    ticker.start();
                }

                lastReadMillis = System.currentTimeMillis();
                if( this.startMillis != 0 ) {
                    // The time from the first to the latest read, which getBytesAt uses as the end
                    // of the sampled range.
                    readSpanMillis = lastReadMillis - this.startMillis;
                }

                writeTime = System.currentTimeMillis();
            }

            ticker.interrupt();

            running.set(false);
            ticker.interrupt();
        } catch( Exception e ) {
            try {
                running.set(false);
                ticker.interrupt();
            } catch(RuntimeException ex) {
            }
        }

        // Write final finish time
        finishMillis = System.currentTimeMillis();

        // The callback is copied to a local once, so clearing the field concurrently cannot cause
        // a null call between the check and the call.
        FinishCallback finishCallback = callback;
        if( finishCallback != null ) {
            finishCallback.onFinish();
        }
    }

    @Override
    public long getStartBytes() {
        return startBytes;
    }

    /**
     * Time is on the shifted axis: startBytes marks local time zero.
     */
    @Override
    public long getBytesAt(long time) {
        // Check the bounds first
        if (time < startBytes) {
            return 0;
        }

        // After the last read the total is final
        if (readSpanMillis != 0 && time >= startBytes + readSpanMillis) {
            return bytesReceived;
        }

        long prevBytes = 0, prevTime = startBytes;
        for( int i = 0, size = samples.size(); i < size; i++ ) {
            Pair<Long, Long> sample = samples.get(i);
            Long curTime = sample.first;
            Long curBytes = sample.second;
            if( curTime == time ) {
                return curBytes;
            } else if (curTime > time) {
                // Interpolate between the two samples closest to sampleTime
                // (s2.val - s1.val)  ______ (s.val - s1.val)
                // -------------------     = -----------------
                // (s2.time - s1.time)        (t - s1.time)
                // (s.val - s1.val) = (s2.val - s1.val) / (s2.time - s1.time) * (t - s1.time)
                double t_frac = (time - (double) prevTime) / (curTime - (double) prevTime);
                return (long) (prevBytes + (curBytes - (double) prevBytes) * t_frac);
            }

            prevBytes = curBytes;
            prevTime = curTime;
        }

        // Return the bytes of the last recorded sample
        return prevBytes;
    }

    @Override
    public long getDuration() {
        return lastReadMillis - startMillis;
    }
}
