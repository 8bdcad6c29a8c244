package com.fenvoza;

/**
 * One frame of the realtime connection: type (which channel), timestamp and payload; on the wire
 * three big-endian ints (type, timestamp, payload length) and the payload.
 */
public class SocketFrame {
    public final int type;
    public final int timestamp;
    public final byte[] payload;

    public SocketFrame(int type, int timestamp, byte[] payload) {
        this.type = type;
        this.timestamp = timestamp;
        this.payload = payload;
    }
}
