package com.fenvoza;

/**
 * One kind of traffic on the realtime connection; its frames carry getType(). A channel sends
 * through its Listener and is handed the payloads of the frames of its type.
 */
public abstract class Channel {
    public abstract int getType();

    /**
     * Gets only the payload; the session reads the frame type to route it.
     */
    public abstract void receive(byte[] payload);

    public interface Listener {
        void onSend(Channel channel, byte[] payload);
    }
}
