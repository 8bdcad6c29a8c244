package com.fenvoza;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local-network sockets the realtime server asked this client to open, by stream id.
 */
public class SocketManager implements StreamSocketConnection.SocketListener {
    public final Context context;
    public final Map<UUID, StreamSocketConnection> sockets = new ConcurrentHashMap<>();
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
        sockets.put(streamId, new StreamSocketConnection(context, streamId, this, host, port));
    }

    public void send(UUID streamId, byte[] data) {
        StreamSocketConnection connection = sockets.get(streamId);
        if (connection != null) {
            connection.enqueue(data);
        }
    }

    public void close(UUID streamId) {
        StreamSocketConnection connection = sockets.remove(streamId);
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onClosed(StreamSocketConnection connection) {
        sockets.remove(connection.getSessionId());
        listener.onSocketClosed(connection.getSessionId());
    }

    @Override
    public void onError(StreamSocketConnection connection, Exception e) {
        listener.onSocketError(connection.getSessionId(), e);
    }

    @Override
    public void onData(StreamSocketConnection connection, byte[] bytes) {
        listener.onSocketData(connection.getSessionId(), bytes);
    }
}
