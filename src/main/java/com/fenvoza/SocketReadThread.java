package com.fenvoza;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Hands whatever the proxied local-network socket receives to its listener until it closes.
 */
public class SocketReadThread extends WorkerThread {
    public final SocketConnection2 owner;

    public SocketReadThread(SocketConnection2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = SocketConnection2.getSocket(owner).getInputStream();
            while (SocketConnection2.isOpen(owner)) {
                int n = in.read(buffer);
                if (n < 0) break;
                owner.dispatchBytes(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            if (SocketConnection2.isOpen(owner)) {
                SocketConnection2.getListener(owner).onError(owner, e);
            }
        }
        SocketConnection2.closeConnection(owner, true);
    }
}
