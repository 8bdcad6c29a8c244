package com.fenvoza;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an IPv4 host packetCount times with the system ping command (one echo per run), one ping
 * every intervalMs; each time is in ms, -1 where no reply came. PingBlasterThread does the
 * pinging.
 */
public class PingBlaster implements Startable {
    /**
     * Matches "time=12.3 ms" as well as "time<1ms". Group 1 is the number.
     */
    public static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");
    public static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]*[0-9a-fA-F])");

    public final String host;
    public final GarnoLixCallback<List<Integer>> resultCallback;
    public final GarnoLixCallback<Integer> singleCallback;
    public final int maxPings;
    public final int intervalMs;
    public final int timeoutSec;
    public final String pingCommand;
    public final Handler handler = GarnoLixCallback.getHandler();
    /** How many pings may still be sent; -1 for no limit beyond maxPings. cancel sets it to 0. */
    public volatile int pingLimit = -1;
    public PingBlasterThread thread;

    public PingBlaster(String host, GarnoLixCallback<List<Integer>> resultCallback, GarnoLixCallback<Integer> singleCallback,
                       int packetCount, int payloadSize, int intervalMs, int timeoutSec, int ttl) {
        this.host = host;
        this.resultCallback = resultCallback;
        this.singleCallback = singleCallback;
        this.maxPings = packetCount;
        this.intervalMs = intervalMs;
        this.timeoutSec = timeoutSec;
        // Each run sends a single echo, and -W is that echo's wait in seconds. pingHost splits
        // this command on spaces, so no argument may contain one.
        this.pingCommand = String.format(Locale.US, "ping -n -c 1 -s %d -t %d -W %d", payloadSize, ttl, timeoutSec);
    }

    @Override
    public void start() {
        thread = new PingBlasterThread(this);
        thread.start();
    }

    @Override
    public void cancel() {
        pingLimit = 0;
    }

    // Accessors used by PingBlasterThread

    public static long getDurationMs(PingBlaster blaster) {
        // This is the upper bound where every ping waits its interval plus the full timeout. For
        // example, 10 pings at 1000 ms with 2 s give 30000 ms. The long math keeps large counts
        // from overflowing int.
        return (long) blaster.maxPings * (blaster.intervalMs + blaster.timeoutSec * 1000L);
    }

    public static int getMaxPings(PingBlaster blaster) {
        return blaster.maxPings;
    }

    public static boolean hasPingLimit(PingBlaster blaster) {
        return blaster.pingLimit >= 0;
    }

    public static int getPingLimit(PingBlaster blaster) {
        return blaster.pingLimit;
    }

    public static String getPingCommand(PingBlaster blaster) {
        return blaster.pingCommand;
    }

    public static String getHost(PingBlaster blaster) {
        return blaster.host;
    }

    public static int getIntervalMs(PingBlaster blaster) {
        return blaster.intervalMs;
    }

    public static int getDelayMs(PingBlaster blaster) {
        return blaster.intervalMs;
    }

    public static GarnoLixCallback<Integer> getSingleCallback(PingBlaster blaster) {
        return blaster.singleCallback;
    }

    public static GarnoLixCallback<List<Integer>> getResultCallback(PingBlaster blaster) {
        return blaster.resultCallback;
    }

    public static Handler getHandler(PingBlaster blaster) {
        return blaster.handler;
    }

    /**
     * Runs the command for host once and returns the echo time in ms (rounded up), or -1 if there
     * was no reply or no ping command. The run is bounded by the command's own timeout plus
     * intervalMs.
     */
    public static int pingHost(String command, String host, int intervalMs) {
        Process process = null;
        try {
            // The command and host are split on single spaces, so the host itself must contain
            // none.
            process = Runtime.getRuntime().exec((command + " " + host).split(" "));
            StringBuilder output = new StringBuilder();
            // All output is read before waiting. The loop ends only when ping closes its output.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    output.append(line).append('\n');
                }
            }
            // After the output ends, the wait is bounded; finally destroys the process whatever
            // happens.
            process.waitFor(intervalMs + 1000L, TimeUnit.MILLISECONDS);
            Matcher matcher = TIME.matcher(output);
            // The time is rounded up, so 0.4 ms counts as 1, and "time<1ms" also gives 1.
            return matcher.find() ? (int) Math.ceil(Double.parseDouble(matcher.group(1))) : -1;
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            return -1;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * One echo to host with the given TTL: the address that answered (a router on the way when the
     * TTL ran out) and the time in ms, or null when nothing answered or there is no ping command.
     */
    public static Object[] echo(String host, int ttl, int timeoutSec) {
        // This start time is used only when the output carries no time.
        long start = System.nanoTime();
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            // The array form passes the host as one argument, spaces or not.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-n", "-c", "1", "-W", String.valueOf(timeoutSec), "-t", String.valueOf(ttl), host});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    output.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (process != null) process.destroy();
        }
        // Without a "from" line nothing answered, and the result is null.
        Matcher from = FROM.matcher(output);
        if (!from.find()) {
            return null;
        }
        Matcher time = TIME.matcher(output);
        // A time-exceeded reply from a router carries no time. The elapsed time since start is
        // used instead, and it includes starting the process.
        double ms = time.find() ? Double.parseDouble(time.group(1)) : (System.nanoTime() - start) / 1e6;
        // Element [0] is the String address and [1] the Double ms; ProbeThread casts to exactly
        // these types.
        return new Object[]{from.group(1), ms};
    }
}
