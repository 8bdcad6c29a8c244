package com.fenvoza;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The proxy streams of the realtime connection (frame type 3). Each payload is a stream id (16
 * bytes), an operation byte and its data: 1 open ({host, port, secure}), 2 data, 3 close. The
 * server opens streams to hosts of the local network; the client relays their bytes.
 */
public class StreamChannel extends Channel {
    public static final int OPEN = 1;
    public static final int DATA = 2;
    public static final int CLOSE = 3;

    public final Channel.Listener transport;
    public Listener listener;

    public interface Listener {
        void onOpenRequested(UUID streamId, String host, int port, boolean secure);

        void onSendRequested(UUID streamId, byte[] data);

        void onCloseRequested(UUID streamId);
    }

    public StreamChannel(Channel.Listener transport) {
        this.transport = transport;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void receive(byte[] payload) {
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        // The 16-byte stream id is read big-endian, most significant half first, matching send.
        // The buffer then stands at the operation byte.
        UUID streamId = new UUID(buffer.getLong(), buffer.getLong());
        // Operation values other than 1, 2 and 3 fall through the switch and are dropped.
        int op = buffer.get();
        // Data starts at offset 17, after 16 id bytes and one op byte. A payload shorter than 17
        // bytes throws in the reads above.
        byte[] data = Arrays.copyOfRange(payload, 17, payload.length);
        Listener target = listener;
        // With no listener set, every frame is parsed and then dropped.
        if (target == null) return;
        switch (op) {
            case OPEN:
                try {
                    JSONObject open = new JSONObject(new String(data, StandardCharsets.UTF_8));
                    // host and port must be present and secure defaults to false. A malformed open
                    // is reported and no stream opens.
                    target.onOpenRequested(streamId, open.getString("host"), open.getInt("port"), open.optBoolean("secure"));
                } catch (JSONException e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;
            case DATA:
                target.onSendRequested(streamId, data);
                break;
            case CLOSE:
                target.onCloseRequested(streamId);
                break;
        }
    }

    /** Bytes a local-network socket received, for the server. */
    public void receiveData(UUID streamId, byte[] data) {
        send(streamId, DATA, data);
    }

    /** Tells the server a local-network socket closed. */
    public void closeStream(UUID streamId) {
        send(streamId, CLOSE, new byte[0]);
    }

    public final void send(UUID streamId, int op, byte[] data) {
        // Frame layout is 16 id bytes, 1 op byte, then the data; a close is therefore exactly 17
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(17 + data.length);
        buffer.putLong(streamId.getMostSignificantBits()).putLong(streamId.getLeastSignificantBits());
        buffer.put((byte) op).put(data);
        transport.onSend(this, buffer.array());
    }
}
