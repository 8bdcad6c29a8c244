/*
 * Runs the receive side of a SocketConnection on its own thread. It opens the socket, using TLS
 * through the default SSL factory or else plain TCP to the proxy host when one is set. It stores
 * the socket on the owner, starts the write thread, then reads frames while the owner's flag stays
 * true. Each frame is three big-endian ints (type, timestamp, payload length) followed by the
 * payload, and it goes to the owner's listener. An I/O error or end of stream closes the socket
 * through the owner.
 */
package com.fenvoza;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class SocketReaderThread extends WorkerThread {
    public final SocketConnection owner;

    public SocketReaderThread(SocketConnection socketConnection) {
        this.owner = socketConnection;
    }

    @Override
    public void run() {
        try {
            Socket socket;
            if (this.owner.parentClient.secure) {
                socket = SSLSocketFactory.getDefault().createSocket(this.owner.parentClient.host, this.owner.parentClient.port);
            } else {
                // A proxy is used only on the plain path and is reached on the same port as the
                // host.
                socket = new Socket(this.owner.parentClient.proxyHost == null ? this.owner.parentClient.host : this.owner.parentClient.proxyHost, this.owner.parentClient.port);
            }
            // The socket and the flag are stored before the write thread starts and before any
            // reading begins.
            SocketConnection.setSocket(this.owner, socket);
            SocketConnection.setClosed(this.owner, true);
            SocketConnection.getWriteThread(this.owner).start();
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(SocketConnection.getSocket(this.owner).getInputStream()));
            // When the flag turns false the loop ends and the method returns without calling
            // closeSocket.
            while (SocketConnection.isClosed(this.owner)) {
                int type = dataInputStream.readInt();
                int timestamp = dataInputStream.readInt();
                byte[] payload = readPayload(dataInputStream, dataInputStream.readInt());
                // payload plus the three 4-byte header fields
                SocketConnection.getReceivedCounter(this.owner).addAndGet(payload.length + 12);
                SocketFrame msg = new SocketFrame(type, timestamp, payload);
                // The listener runs on this reader thread, so a slow handler delays reading the
                // next frame.
                this.owner.listener.onMessage(this.owner, msg);
            }
            return;
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because a normal loop exit returns above.
        SocketConnection.closeSocket(this.owner, true);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so a large declared length does not
     * allocate its full size up front. A length of 20000 reads 8192, 8192 and then 3616, or more
     * pieces if read returns short. A stream that ends early throws EOFException.
     */
    private static byte[] readPayload(DataInputStream in, int length) throws IOException {
        // A negative length from the wire is rejected before any buffer is allocated.
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
