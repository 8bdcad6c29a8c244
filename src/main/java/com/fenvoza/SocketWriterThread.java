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
    public final StreamSocketConnection owner;

    public SocketWriterThread(StreamSocketConnection owner) {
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
            socket.connect(new InetSocketAddress(StreamSocketConnection.getHost(owner), StreamSocketConnection.getPort(owner)), 10000);
            StreamSocketConnection.setSocket(owner, socket);
            StreamSocketConnection.getReader(owner).start();
            OutputStream out = socket.getOutputStream();
            while (StreamSocketConnection.isOpen(owner)) {
                ByteBuffer next;
                synchronized (StreamSocketConnection.getPendingWrites(owner)) {
                    while (StreamSocketConnection.getPendingWrites(owner).isEmpty() && StreamSocketConnection.isOpen(owner)) {
                        StreamSocketConnection.getPendingWrites(owner).wait(1000);
                    }
                    next = StreamSocketConnection.getPendingWrites(owner).poll();
                }
                if (next != null) {
                    out.write(next.array(), next.arrayOffset() + next.position(), next.remaining());
                    out.flush();
                }
            }
        } catch (IOException e) {
            StreamSocketConnection.getListener(owner).onError(owner, e);
            StreamSocketConnection.closeConnection(owner, true);
        } catch (InterruptedException e) {
            StreamSocketConnection.closeConnection(owner, false);
        }
    }
}
