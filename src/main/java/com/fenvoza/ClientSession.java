package com.fenvoza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One session on a realtime server: a SocketConnection whose frames go to the RPC channel (type
 * 2) and the stream channel (type 3). The session opens with a hello frame (type 1) carrying the
 * client's parameters; received frames are handled on the main thread.
 */
public class ClientSession implements SocketConnection.Listener, Channel.Listener {
    public final UUID clientId;
    public final Context context;
    public final RpcChannel responseHandler = new RpcChannel(this);
    public final StreamChannel eventHandler = new StreamChannel(this);
    public final Set<DisconnectListener> listeners = new HashSet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicInteger pendingFrames = new AtomicInteger();
    public SocketConnection connection;
    public boolean disconnected;

    public interface DisconnectListener {
        void onDisconnected();
    }

    public ClientSession(UUID clientId, Context context) {
        this.clientId = clientId;
        this.context = context;
    }

    public void addListener(DisconnectListener listener) {
        listeners.add(listener);
        if (listener instanceof StreamChannel.Listener) {
            // A listener that also handles stream events replaces any earlier one, so only the
            // last such listener gets them.
            eventHandler.listener = (StreamChannel.Listener) listener;
        }
    }

    public void connect(ServerInfo server) {
        // Replaces any earlier connection; connect must come before sendHello, getMode and onSend.
        connection = new SocketConnection(server, this, context);
        connection.openConnection();
    }

    /** The first frame: who this client is. */
    public void sendHello(JSONObject params) {
        try {
            // Works on a copy, so clientId is not written into the caller's params.
            JSONObject hello = new JSONObject(params.toString()).put("clientId", clientId.toString());
            connection.enqueueData(1, timestamp(), hello.toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.enqueueStop();
        }
        // Listeners hear of it now; the later onClosed is absorbed by the once-only guard.
        notifyDisconnected();
    }

    /** Frames waiting to be sent. */
    public int getMode() {
        synchronized (connection.outgoingQueue) {
            return connection.outgoingQueue.size();
        }
    }

    /** Frames received and not yet handled. */
    public int getStatus() {
        return pendingFrames.get();
    }

    @Override
    public void onSend(Channel channel, byte[] payload) {
        connection.enqueueData(channel.getType(), timestamp(), payload);
    }

    @Override
    public void onMessage(SocketConnection conn, final SocketFrame frame) {
        // Counted up on the connection's thread and down on the main thread once handled.
        pendingFrames.incrementAndGet();
        handler.post(new SafeRunnable() {
            @Override
            public void execute() {
                pendingFrames.decrementAndGet();
                // Frames of any other type are dropped but still counted down.
                if (frame.type == responseHandler.getType()) {
                    responseHandler.receive(frame.payload);
                } else if (frame.type == eventHandler.getType()) {
                    eventHandler.receive(frame.payload);
                }
            }
        });
    }

    @Override
    public void onClosed(SocketConnection conn) {
        // Posted so that listeners always run on the main thread.
        handler.post(new SafeRunnable() {
            @Override
            public void execute() {
                notifyDisconnected();
            }
        });
    }

    public final void notifyDisconnected() {
        synchronized (this) {
            // Only the first call notifies, whether it comes from disconnect or from onClosed.
            if (disconnected) return;
            disconnected = true;
        }
        // Iterates over a copy so that listeners can add or remove listeners while being notified.
        for (DisconnectListener listener : new HashSet<>(listeners)) {
            listener.onDisconnected();
        }
    }

    static int timestamp() {
        // Milliseconds since boot, cut to int, so the value wraps past 2^31 ms, about 24.8 days of
        // uptime.
        return (int) SystemClock.elapsedRealtime();
    }
}
