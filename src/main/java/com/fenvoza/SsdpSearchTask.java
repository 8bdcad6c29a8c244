package com.fenvoza;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixContinuousCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An SSDP search: M-SEARCH for each search target every intervalMs until durationMs. Each new answer
 * is posted as it comes (answers from routerAddress marked as the router's), all of them together
 * at the end (unless the search was stopped).
 */
public class SsdpSearchTask {
    public static final String GROUP = "239.255.255.250";
    public static final int PORT = 1900;

    public final Context context;
    public final Set<String> serviceTypes;
    public final int durationMs;
    public final int intervalMs;
    public final String routerAddress;
    public final GarnoLixContinuousCallback<SearchResult> callback;
    public final Handler handler = GarnoLixContinuousCallback.getHandler();
    public final List<SearchResult> results = new ArrayList<>();
    public volatile boolean stopped;

    public SsdpSearchTask(Context context, Set<String> serviceTypes, int durationMs, int intervalMs, String routerAddress,
                          GarnoLixContinuousCallback<SearchResult> callback) {
        this.context = context;
        this.serviceTypes = serviceTypes;
        this.durationMs = durationMs;
        this.intervalMs = intervalMs;
        this.routerAddress = routerAddress;
        this.callback = callback;
    }

    public void start() {
        new WorkerThread() {
            @Override
            public void run() {
                search();
            }
        }.start();
    }

    public void stop() {
        stopped = true;
    }

    public final void search() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifi.createMulticastLock("GarnoLix-SSDP");
        lock.acquire();
        Set<String> seen = new HashSet<>();
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(0))) {
            socket.setSoTimeout(250);
            InetAddress group = InetAddress.getByName(GROUP);
            long end = System.currentTimeMillis() + durationMs;
            long nextSearch = 0;
            byte[] buffer = new byte[8192];
            while (!stopped && System.currentTimeMillis() < end) {
                if (System.currentTimeMillis() >= nextSearch) {
                    for (String type : serviceTypes) {
                        byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                                + type + "\r\nUSER-AGENT: " + userAgent() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(search, search.length, group, PORT));
                    }
                    nextSearch = System.currentTimeMillis() + intervalMs;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                SearchResult result = new SearchResult(packet.getAddress().getHostAddress(),
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                result.fromRouter = result.from.equals(routerAddress);
                if (seen.add(result.from + "|" + result.st + "|" + result.usn)) {
                    results.add(result);
                    callback.postResponse(handler, result);
                }
            }
        } catch (IOException e) {
            Logger.info("SSDPSearch", "search failed", e);
        } finally {
            lock.release();
        }
        if (!stopped) {
            callback.postResponseList(handler, new ArrayList<>(results));
        }
    }

    static String userAgent() {
        NetworkState state = NetworkState.current;
        return state == null ? "Android UPnP/1.1 GarnoLix/9.5.1" : state.userAgent;
    }

    /** One answer to an M-SEARCH: who sent it and its headers. */
    public static class SearchResult {
        public final String from;
        public final String raw;
        public final Map<String, String> headers = new HashMap<>();
        public final String st;
        public final String usn;
        public final String location;
        public final String server;
        public final String userAgent;
        public boolean fromRouter;

        public SearchResult(String from, String raw) {
            this.from = from;
            this.raw = raw;
            for (String line : raw.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            st = headers.containsKey("ST") ? headers.get("ST") : headers.get("NT");
            usn = headers.get("USN");
            location = headers.get("LOCATION");
            server = headers.get("SERVER");
            userAgent = headers.get("USER-AGENT");
        }
    }
}
