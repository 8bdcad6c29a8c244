package com.fenvoza;

import android.os.Handler;
import android.util.Base64;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Broadcasts one discovery datagram to a port of the local network and collects the devices that
 * answer within durationMs (ScanFinishedTask ends the scan). Each answer is reported as it comes.
 */
public class LocalBroadcaster {
    public final String broadcastAddress;
    public final int port;
    public final byte[] payload;
    public final int durationMs;
    public final ApiClient reporter;
    public final GarnoLixCallback<Collection<Device>> callback;
    public final Handler handler = GarnoLixCallback.getHandler();
    /**
     * Keyed by IP in order of first answer; a later answer from the same IP replaces the device
     * but keeps its place. Guarded by this.
     */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public DatagramSocket socket;
    /**
     * Set under the lock, so finish() runs once even if the timer and a socket failure both call
     * it.
     */
    public boolean finished;

    public LocalBroadcaster(String broadcastAddress, int port, byte[] payload, int durationMs, ApiClient reporter,
                            GarnoLixCallback<Collection<Device>> callback) {
        this.broadcastAddress = broadcastAddress;
        this.port = port;
        this.payload = payload;
        this.durationMs = durationMs;
        this.reporter = reporter;
        this.callback = callback;
    }

    public static void onScanFinished(LocalBroadcaster broadcaster) {
        broadcaster.finish();
    }

    public void start() {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (SocketException e) {
            finish();
            return;
        }
        // Fires finish() on the timer's thread after durationMs.
        new Timer().schedule(new ScanFinishedTask(this), durationMs);
        new WorkerThread() {
            @Override
            public void run() {
                listen();
            }
        }.start();
    }

    public final void listen() {
        try {
            // One send only; broadcasting needs the setBroadcast(true) above.
            socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(broadcastAddress), port));
            // A reply longer than 4096 bytes is cut to the buffer size.
            byte[] buffer = new byte[4096];
            // Only ends when receive throws, which finish() causes by closing the socket.
            while (true) {
                // A fresh packet each time resets its length to the whole buffer.
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                String ip = reply.getAddress().getHostAddress();
                byte[] data = new byte[reply.getLength()];
                // Copied out because the next receive overwrites the shared buffer.
                System.arraycopy(reply.getData(), 0, data, 0, data.length);
                // Reported before it is stored; NO_WRAP keeps the Base64 on one line.
                reporter.reportBroadcastResult(ip, String.valueOf(reply.getPort()), Base64.encodeToString(data, Base64.NO_WRAP));
                synchronized (this) {
                    devices.put(ip, new Device(ip, reply.getPort(), nameOf(data)));
                }
            }
        } catch (IOException e) {
            // the socket closes when the scan ends
        }
    }

    public final void finish() {
        Collection<Device> found;
        synchronized (this) {
            if (finished) return;
            finished = true;
            found = new ArrayList<>(devices.values());
        }
        // Closing wakes the blocked receive in listen(), which ends the worker thread.
        if (socket != null) socket.close();
        // A copy taken under the lock, so the list handed over no longer changes.
        callback.postResponse(handler, found);
    }

    /** The first line of an answer, if it is text, names the device. */
    static String nameOf(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8).trim();
        int end = text.indexOf('\n');
        String first = (end < 0 ? text : text.substring(0, end)).trim();
        // For example, "Kitchen\r\nv2" gives "Kitchen". An empty first line, one over 64
        // characters, or one with a character outside printable ASCII gives "".
        return first.matches("[\\p{Print}]{1,64}") ? first : "";
    }

    /** A device that answered. */
    public static class Device {
        public final String address;
        public final int port;
        public final String name;

        public Device(String address, int port, String name) {
            this.address = address;
            this.port = port;
            this.name = name;
        }
    }
}
