package com.fenvoza;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Opens the proxied local-network socket, starts its reader, then writes the queued bytes while
 * the connection is open.
 */
public class SocketWriterThread extends WorkerThread {
    public final SocketConnection2 owner;

    public SocketWriterThread(SocketConnection2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Socket socket;
            try {
                socket = owner.openSocket();
            } catch (RuntimeException e) {
                // no Wi-Fi network to bind to: the default network
                socket = new Socket();
            }
            socket.connect(new InetSocketAddress(SocketConnection2.getHost(owner), SocketConnection2.getPort(owner)), 10000);
            SocketConnection2.setSocket(owner, socket);
            SocketConnection2.getReader(owner).start();
            OutputStream out = socket.getOutputStream();
            while (SocketConnection2.isOpen(owner)) {
                ByteBuffer next;
                synchronized (SocketConnection2.getPendingWrites(owner)) {
                    while (SocketConnection2.getPendingWrites(owner).isEmpty() && SocketConnection2.isOpen(owner)) {
                        SocketConnection2.getPendingWrites(owner).wait(1000);
                    }
                    next = SocketConnection2.getPendingWrites(owner).poll();
                }
                if (next != null) {
                    out.write(next.array(), next.arrayOffset() + next.position(), next.remaining());
                    out.flush();
                }
            }
        } catch (IOException e) {
            SocketConnection2.getListener(owner).onError(owner, e);
            SocketConnection2.closeConnection(owner, true);
        } catch (InterruptedException e) {
            SocketConnection2.closeConnection(owner, false);
        }
    }
}
