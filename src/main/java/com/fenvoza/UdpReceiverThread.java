package com.fenvoza;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Opens the UDP session's socket, starts the sender, then waits for the server's answer naming the
 * session's uuid: an answer ends the session as a success, the session's end without one as a
 * failure.
 */
public class UdpReceiverThread extends WorkerThread {
    public final TaskOwner owner;

    public UdpReceiverThread(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DatagramSocket socket = new DatagramSocket();
            // A 500 ms receive timeout makes the loop recheck isRunning at least that often.
            socket.setSoTimeout(500);
            TaskOwner.setSocket(owner, socket);
            TaskOwner.setAddress(owner, InetAddress.getByName(TaskOwner.getHost(owner)));
            // The sender starts only after the socket and address are set, since it sends with
            // both.
            TaskOwner.getSender(owner).start();
            byte[] buffer = new byte[2048];
            while (TaskOwner.isRunning(owner)) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout only means no answer yet; keep waiting while the session runs.
                    continue;
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // Any datagram containing the uuid counts; all others are ignored.
                if (text.contains(TaskOwner.getUuid(owner))) {
                    TaskOwner.closeSession(owner, true);
                    return;
                }
            }
        } catch (IOException e) {
            Logger.info("UDPSession", "socket failed", e);
        }
        // Reached when the session stops without an answer, or when the socket setup or receive
        // fails.
        TaskOwner.closeSession(owner, false);
    }
}
