package com.fenvoza;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Hands whatever the proxied local-network socket receives to its listener until it closes.
 */
public class SocketReadThread extends WorkerThread {
    public final StreamSocketConnection owner;

    public SocketReadThread(StreamSocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = StreamSocketConnection.getSocket(owner).getInputStream();
            while (StreamSocketConnection.isOpen(owner)) {
                int n = in.read(buffer);
                if (n < 0) break;
                owner.dispatchBytes(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            if (StreamSocketConnection.isOpen(owner)) {
                StreamSocketConnection.getListener(owner).onError(owner, e);
            }
        }
        StreamSocketConnection.closeConnection(owner, true);
    }
}
