package com.fenvoza;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Tests a UDP port the server opened: sends a datagram from localPort (0: any) and waits up to 3 s
 * for the server to echo it; starts at once, on a thread of its own.
 */
public class PortTester {
    public final String host;
    public final int port;
    public final int localPort;
    public final PortTestListener listener;

    public interface PortTestListener {
        void onTestResult(boolean success);
    }

    public PortTester(String host, int port, int localPort, PortTestListener listener) {
        this.host = host;
        this.port = port;
        this.localPort = localPort;
        this.listener = listener;
        new WorkerThread() {
            @Override
            public void run() {
                listener.onTestResult(test());
            }
        }.start();
    }

    public final boolean test() {
        byte[] probe = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket(localPort)) {
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(host), port));
            DatagramPacket reply = new DatagramPacket(new byte[probe.length + 64], probe.length + 64);
            socket.receive(reply);
            return Arrays.equals(probe, Arrays.copyOf(reply.getData(), reply.getLength()));
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
