package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A traceroute to address:port: echoes with rising TTL name the routers on the way; the last hop is
 * the host itself, answering the echo or accepting a TCP connection on the port (timed). Runs on a
 * thread of its own; hopCallback, when given, hears each hop as it is found.
 */
public class TracerouteProbe {
    public final String address;
    public final int port;
    public final AnalysisConfig.TracerouteSettings settings;
    public final GarnoLixCallback<TracerouteResult> callback;
    public final GarnoLixCallback<TracerouteHop> hopCallback;

    public TracerouteProbe(String address, int port, AnalysisConfig.TracerouteSettings settings,
                           GarnoLixCallback<TracerouteResult> callback, GarnoLixCallback<TracerouteHop> hopCallback) {
        this.address = address;
        this.port = port;
        this.settings = settings;
        this.callback = callback;
        this.hopCallback = hopCallback;
    }

    public void start() {
        new WorkerThread() {
            @Override
            public void run() {
                callback.onResponse(trace());
            }
        }.start();
    }

    public final TracerouteResult trace() {
        // hops has one slot per TTL; slots with no hop stay null.
        TracerouteResult result = new TracerouteResult(settings.maxHops);
        try {
            result.ip = InetAddress.getByName(address).getHostAddress();
        } catch (IOException e) {
            // An unresolvable address gives an empty result whose ip is null.
            return result;
        }
        for (int ttl = 1; ttl <= settings.maxHops; ttl++) {
            // The timeout is passed in whole seconds, at least 1: 2500 ms becomes 2, and 400 ms
            // becomes 1.
            Object[] answer = PingBlaster.echo(result.ip, ttl, Math.max(1, settings.hopTimeoutMs / 1000));
            // No answer at TTL 1 and none from localhost means echo is unavailable here. The TTL
            // loop is then skipped and only the TCP connect is tried.
            if (answer == null && ttl == 1 && !canPing()) {
                break;
            }
            // A silent hop is recorded as "*" with latency -1. answer holds the replying address
            // and a latency, rounded here.
            TracerouteHop hop = answer == null ? new TracerouteHop(ttl, "*", -1)
                    : new TracerouteHop(ttl, (String) answer[0], (int) Math.round((Double) answer[1]));
            add(result, hop);
            // Reaching the target ends the trace without the TCP connect.
            if (hop.address.equals(result.ip)) {
                return result;
            }
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(result.ip, port), settings.hopTimeoutMs);
            // The host goes after the last hop found, capped at maxHops: after 30 of 30 hops it
            // overwrites slot 30.
            int hopNumber = Math.min(result.lastHop + 1, settings.maxHops);
            // Latency here is the connect time in milliseconds.
            add(result, new TracerouteHop(hopNumber, result.ip, (int) ((System.nanoTime() - start) / 1_000_000)));
        } catch (IOException e) {
            // A failed connect just leaves the host out of the result.
            Logger.info("TracerouteProbe", "no connection to " + address + ":" + port, e.getMessage());
        }
        return result;
    }

    private void add(TracerouteResult result, TracerouteHop hop) {
        // hop.number must lie in 1..maxHops.
        result.hops[hop.number - 1] = hop;
        result.lastHop = hop.number;
        if (hopCallback != null) hopCallback.onResponse(hop);
    }

    private static boolean canPing() {
        return PingBlaster.echo("127.0.0.1", 64, 1) != null;
    }

    public static class TracerouteResult {
        public String ip;
        public final TracerouteHop[] hops;
        public int lastHop;

        public TracerouteResult(int maxHops) {
            hops = new TracerouteHop[maxHops];
        }
    }

    public static class TracerouteHop {
        public final int number;
        public final String address;
        public final int latency;

        public TracerouteHop(int number, String address, int latency) {
            this.number = number;
            this.address = address;
            this.latency = latency;
        }
    }
}
