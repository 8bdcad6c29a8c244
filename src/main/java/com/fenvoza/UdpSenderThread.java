package com.fenvoza;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;

/**
 * Sends the UDP session's queued datagrams to the server while the session runs.
 */
public class UdpSenderThread extends WorkerThread {
    public final TaskOwner owner;

    public UdpSenderThread(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            while (TaskOwner.isRunning(owner)) {
                ByteBuffer next;
                synchronized (TaskOwner.getPendingQueue(owner)) {
                    if (TaskOwner.getPendingQueue(owner).isEmpty()) {
                        // Waits at most 500 ms so a stopped session is noticed even with nothing
                        // queued; poll may still return null.
                        TaskOwner.getPendingQueue(owner).wait(500);
                    }
                    next = TaskOwner.getPendingQueue(owner).poll();
                }
                if (next != null) {
                    // Sends the buffer's remaining bytes and consumes them.
                    byte[] data = new byte[next.remaining()];
                    next.get(data);
                    TaskOwner.getSocket(owner).send(new DatagramPacket(data, data.length, TaskOwner.getAddress(owner), TaskOwner.getPort(owner)));
                }
            }
        } catch (IOException e) {
            // A send failure or an interruption ends the session as a failure.
            TaskOwner.closeSession(owner, false);
        } catch (InterruptedException e) {
            TaskOwner.closeSession(owner, false);
        }
    }
}
