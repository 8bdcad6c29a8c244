package com.fenvoza;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the connection's queued frames until the stop signal (a null frame).
 */
public class SocketWriteThread extends WorkerThread {
    public final SocketConnection owner;

    public SocketWriteThread(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(SocketConnection.getSocket(owner).getOutputStream()));
            while (true) {
                SocketFrame frame;
                synchronized (owner.outgoingQueue) {
                    while (owner.outgoingQueue.isEmpty()) {
                        owner.outgoingQueue.wait();
                    }
                    frame = owner.outgoingQueue.remove();
                }
                if (frame == null) {
                    break;
                }
                out.writeInt(frame.type);
                out.writeInt(frame.timestamp);
                out.writeInt(frame.payload.length);
                out.write(frame.payload);
                out.flush();
                owner.sentCount.addAndGet(frame.payload.length + 12);
            }
            SocketConnection.getSocket(owner).close();
        } catch (IOException e) {
            SocketConnection.closeSocket(owner, true);
        } catch (InterruptedException e) {
            SocketConnection.closeSocket(owner, false);
        }
    }
}
