package com.fenvoza;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local-network sockets the realtime server asked this client to open, by stream id.
 */
public class SocketManager implements SocketConnection2.SocketListener {
    public final Context context;
    public final Map<UUID, SocketConnection2> sockets = new ConcurrentHashMap<>();
    public Listener listener;

    public interface Listener {
        void onSocketClosed(UUID streamId);

        void onSocketError(UUID streamId, Exception err);

        void onSocketData(UUID streamId, byte[] buffer);
    }

    public SocketManager(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect(UUID streamId, String host, int port, boolean secure) {
        sockets.put(streamId, new SocketConnection2(context, streamId, this, host, port));
    }

    public void send(UUID streamId, byte[] data) {
        SocketConnection2 connection = sockets.get(streamId);
        if (connection != null) {
            connection.enqueue(data);
        }
    }

    public void close(UUID streamId) {
        SocketConnection2 connection = sockets.remove(streamId);
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onClosed(SocketConnection2 connection) {
        sockets.remove(connection.getSessionId());
        listener.onSocketClosed(connection.getSessionId());
    }

    @Override
    public void onError(SocketConnection2 connection, Exception e) {
        listener.onSocketError(connection.getSessionId(), e);
    }

    @Override
    public void onData(SocketConnection2 connection, byte[] bytes) {
        listener.onSocketData(connection.getSessionId(), bytes);
    }
}
