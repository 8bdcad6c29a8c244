/*
 * Holds the state of one socket connection to a host and port, shared with a writer and a reader
 * worker thread through static accessors. enqueue wraps outgoing bytes into a lock-guarded queue
 * and wakes a waiting thread. The first enqueue starts the writer. Incoming bytes reach the
 * listener through dispatchBytes. close marks the connection not open and closes the socket. It
 * reports onClosed at most once, and only when called with service true. openNetworkSocket creates
 * sockets through a connected Wi-Fi network's socket factory.
 */
package com.fenvoza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class StreamSocketConnection {
    public final UUID sessionId;
    public final SocketListener listener;
    public final Context context;
    public final String host;
    public final int port;
    public boolean open = false;
    /**
     * Set only under the pendingWrites lock, so the writer is started once.
     */
    public boolean started = false;
    /**
     * Guarded by its own monitor; each add is followed by a notify.
     */
    public final Queue<ByteBuffer> pendingWrites = new LinkedList<>();
    public Socket socket;
    /**
     * Set by every close after the optional onClosed call, so later closes never notify again.
     */
    public boolean closed = false;

    /**
     * Created with the connection but started only on the first enqueue.
     */
    public final WorkerThread writer = new SocketWriterThread(this);

    public WorkerThread reader = new SocketReadThread(this);

    public StreamSocketConnection(Context context, UUID sessionId, SocketListener listener, String host, int port) {
        this.sessionId = sessionId;
        this.listener = listener;
        this.host = host;
        this.port = port;
        // A new connection counts as open before any socket exists.
        this.open = true;
        this.context = context;
    }

    // Accessors used by the writer and reader threads.
    public static Socket getSocket(StreamSocketConnection connection) {
        return connection.socket;
    }

    public static Socket setSocket(StreamSocketConnection connection, Socket socket) {
        connection.socket = socket;
        return socket;
    }

    public static void closeConnection(StreamSocketConnection connection, boolean service) {
        connection.close(service);
    }

    public static String getHost(StreamSocketConnection connection) {
        return connection.host;
    }

    public static int getPort(StreamSocketConnection connection) {
        return connection.port;
    }

    public static WorkerThread getReader(StreamSocketConnection connection) {
        return connection.reader;
    }

    public static boolean isOpen(StreamSocketConnection connection) {
        return connection.open;
    }

    public static SocketListener getListener(StreamSocketConnection connection) {
        return connection.listener;
    }

    public static Queue<ByteBuffer> getPendingWrites(StreamSocketConnection connection) {
        return connection.pendingWrites;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public void disconnect() {
        close(false);
    }

    public final void close(boolean service) {
        open = false;
        try {
            // socket stays null until setSocket runs; the NullPointerException catch covers a
            // close before that.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Only a close with service true notifies, and only the first time; closed becomes true
        // either way.
        if (service && !closed) {
            notifyClosed();
        }
        closed = true;
    }

    public void dispatchBytes(byte[] relevant) {
        listener.onData(this, relevant);
    }

    public Context getContext() {
        return context;
    }

    public void enqueue(byte[] bytes) {
        synchronized (pendingWrites) {
            final ByteBuffer buf = ByteBuffer.wrap(bytes);
            pendingWrites.add(buf);
            // Wakes one thread waiting on the queue's monitor.
            pendingWrites.notify();
            // Starting inside the lock means two concurrent first calls cannot both start the
            // writer.
            if (!started) {
                started = true;
                writer.start();
            }
        }
    }

    public void notifyClosed() {
        listener.onClosed(this);
    }

    public Socket openSocket() throws IOException {
        return openNetworkSocket(getContext());
    }

    // Opens a socket on the first connected Wi-Fi network.
    public static Socket openNetworkSocket(Context context) throws IOException {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network networks[] = connectivityManager.getAllNetworks();

        Network wifiNetwork = null;
        for (Network net : networks) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(net);
            NetworkInfo ninfo = connectivityManager.getNetworkInfo(net);
            // Networks without Wi-Fi transport, or not connected or connecting, are skipped, and
            // the loop stops at the first match.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if (ninfo.isConnectedOrConnecting()){
                    wifiNetwork = net;
                    break;
                }
            }
        }

        // The returned socket is unconnected and bound to that network; connecting is left to the
        // caller. If no match was found, wifiNetwork is null and this throws NullPointerException.
        return wifiNetwork.getSocketFactory().createSocket();
    }

    public interface SocketListener {
        void onClosed(StreamSocketConnection connection);

        void onError(StreamSocketConnection connection, Exception e);

        void onData(StreamSocketConnection connection, byte[] bytes);
    }
}
