package com.fenvoza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analysis settings of the backend's /config reply (with any extra health-check config laid
 * over it). Every setting has a default, so an empty object is a valid configuration.
 */
public class AnalysisConfig {
    /**
     * Every getter reads this object on each call and builds fresh lists, so later changes to it
     * show in later calls.
     */
    public final JSONObject json;
    /** Device endpoints found during the analysis (broadcast discovery), for later tasks. */
    public final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());

    public AnalysisConfig(JSONObject json) {
        // A null reply becomes an empty object, so every getter falls back to its default.
        this.json = json == null ? new JSONObject() : json;
    }

    /** Copies the keys of extra over a copy of base. */
    public static AnalysisConfig merge(JSONObject base, JSONObject extra) {
        // Keys of extra overwrite those of base, and a nested object in extra replaces base's
        // whole one, not key by key. Example: base {"pingTtl":64,"arp":false} with extra
        // {"pingTtl":32} gives {"pingTtl":32,"arp":false}.
        JSONObject merged = new JSONObject();
        try {
            for (JSONObject source : new JSONObject[]{base, extra}) {
                if (source == null) continue;
                JSONArray names = source.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    merged.put(names.getString(i), source.get(names.getString(i)));
                }
            }
        } catch (JSONException e) {
            // On failure the error is reported and whatever was copied so far is kept.
            ErrorReporter.getInstance().report(e);
        }
        return new AnalysisConfig(merged);
    }

    public int getTimeoutMillis() {
        // 60000 ms, one minute, when the key is absent.
        return json.optInt("analysisTimeoutMs", 60000);
    }

    public String getSelfHelpUrl() {
        // Returns null, not an empty string, when the key is absent.
        return json.optString("selfHelpUrl", null);
    }

    public List<String> getDebugTaskNames() {
        return strings(json.optJSONArray("debugTaskNames"));
    }

    // Wi-Fi information
    public long getWifiScanDelay() {
        return json.optLong("wifiScanDelayMs", 500);
    }

    public long getWifiTimeout() {
        return json.optLong("wifiTimeoutMs", 10000);
    }

    // Ping blaster
    public List<String> getHosts() {
        return strings(json.optJSONArray("pingHosts"));
    }

    public int getPacketCount() {
        return json.optInt("pingPacketCount", 5);
    }

    public int getPayloadSize() {
        return json.optInt("pingPayloadSize", 56);
    }

    public int getIntervalMs() {
        return json.optInt("pingIntervalMs", 200);
    }

    public int getTimeoutSec() {
        return json.optInt("pingTimeoutSec", 2);
    }

    public int getTtl() {
        return json.optInt("pingTtl", 64);
    }

    public List<DynamicPingTargetResolver.RequestSpec> getPingBlasterTargets() {
        List<DynamicPingTargetResolver.RequestSpec> specs = new ArrayList<>();
        JSONArray array = json.optJSONArray("pingTargetRequests");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Non-object items, and specs for which fromJson returns null, are dropped; the rest
            // keep their order.
            DynamicPingTargetResolver.RequestSpec spec = DynamicPingTargetResolver.RequestSpec.fromJson(array.optJSONObject(i));
            if (spec != null) specs.add(spec);
        }
        return specs;
    }

    // Speed test
    public List<SpeedTestResult> getSpeedTestResults() {
        List<SpeedTestResult> servers = new ArrayList<>();
        JSONArray array = json.optJSONArray("speedTestServers");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject server = array.optJSONObject(i);
            if (server != null) {
                // host is null when missing; https defaults to true.
                servers.add(new SpeedTestResult(server.optString("host", null), server.optBoolean("https", true)));
            }
        }
        return servers;
    }

    public boolean isSpeedTestEnabled() {
        return json.optBoolean("speedTest", true);
    }

    // Local network
    public JSONObject getSubnetScanConfig() {
        // Returns null when the config has no "subnetScan" object; the subnet getters below read
        // from it.
        return json.optJSONObject("subnetScan");
    }

    public String getSubnetScanUrlPrefix() {
        return getSubnetScanConfig().optString("urlPrefix", "http://");
    }

    public String getSubnetScanUrlSuffix() {
        return getSubnetScanConfig().optString("urlSuffix", "/");
    }

    public long getSubnetScanTimeout() {
        return getSubnetScanConfig().optLong("timeoutMs", 2000);
    }

    public String getMatchPattern() {
        return getSubnetScanConfig().optString("matchPattern", ".");
    }

    public String getSubnetScanIdentifier() {
        return getSubnetScanConfig().optString("identifier", "http-device");
    }

    public List<String> getSubnetScanTargets() {
        return strings(getSubnetScanConfig().optJSONArray("targets"));
    }

    public boolean isRouterCheckEnabled() {
        return json.optBoolean("routerCheck", true);
    }

    public int getHnapPort() {
        return json.optInt("hnapPort", 80);
    }

    public boolean isArpEnabled() {
        return json.optBoolean("arp", true);
    }

    public int getMdnsDurationMs() {
        // Defaults to 0 ms, as does the SSDP duration below.
        return json.optInt("mdnsDurationMs", 0);
    }

    public int getSsdpDurationMs() {
        return json.optInt("ssdpDurationMs", 0);
    }

    public List<BroadcastProbe> getBroadcastProbes() {
        List<BroadcastProbe> probes = new ArrayList<>();
        JSONArray array = json.optJSONArray("broadcastProbes");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject probe = array.optJSONObject(i);
            if (probe != null) {
                // A missing port reads as 0 and a missing payload as the empty string; each probe
                // listens for 3000 ms unless set.
                probes.add(new BroadcastProbe(probe.optInt("port"), probe.optString("payload", ""), probe.optInt("durationMs", 3000)));
            }
        }
        return probes;
    }

    public void addEntry(String address, String port, String name) {
        entries.add(new Entry(name, address + ":" + port));
    }

    public List<Entry> getEntries() {
        // This is the live synchronized list; iterating it needs a lock on the list itself, per
        // Collections.synchronizedList.
        return entries;
    }

    // Internet
    public List<String> getConnectivityCheckUrls() {
        return strings(json.optJSONArray("connectivityCheckUrls"));
    }

    public List<String> getDnsQueries() {
        return strings(json.optJSONArray("dnsQueries"));
    }

    public List<HostTarget> getHostTargets() {
        List<HostTarget> targets = new ArrayList<>();
        JSONArray array = json.optJSONArray("tracerouteTargets");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject target = array.optJSONObject(i);
            // A missing address reads as the empty string; the port defaults to 443.
            if (target != null) targets.add(new HostTarget(target.optString("address"), target.optInt("port", 443)));
        }
        return targets;
    }

    public TracerouteSettings getTracerouteSettings() {
        // Defaults are 30 hops and 1000 ms per hop.
        return new TracerouteSettings(json.optInt("tracerouteMaxHops", 30), json.optInt("tracerouteHopTimeoutMs", 1000));
    }

    public String getMtrTargets() {
        return json.optString("mtrTarget", null);
    }

    public int getMtrOptions() {
        return json.optInt("mtrHops", 30);
    }

    // Ports the realtime server opens for the client
    public List<Integer> getUdpPorts() {
        return ints(json.optJSONArray("udpPorts"));
    }

    public long getUdpPortCheckDuration() {
        // 20000 ms, 20 seconds, by default; the TCP check below uses the same.
        return json.optLong("udpPortCheckDurationMs", 20000);
    }

    public List<Integer> getTcpPorts() {
        return ints(json.optJSONArray("tcpPorts"));
    }

    public long getTcpPortCheckDuration() {
        return json.optLong("tcpPortCheckDurationMs", 20000);
    }

    public List<Integer> getUdpSessionDelays() {
        return ints(json.optJSONArray("udpSessionDelaysSec"));
    }

    /** A device endpoint: its name and "address:port". */
    public static class Entry {
        public final String name;
        public final String value;

        public Entry(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class HostTarget {
        public final String address;
        public final int port;

        public HostTarget(String address, int port) {
            this.address = address;
            this.port = port;
        }
    }

    public static class TracerouteSettings {
        public final int maxHops;
        public final int hopTimeoutMs;

        public TracerouteSettings(int maxHops, int hopTimeoutMs) {
            this.maxHops = maxHops;
            this.hopTimeoutMs = hopTimeoutMs;
        }
    }

    /** A UDP broadcast that devices of one kind answer: port, payload (Base64) and listening time. */
    public static class BroadcastProbe {
        public final int port;
        public final String payload;
        public final int durationMs;

        public BroadcastProbe(int port, String payload, int durationMs) {
            this.port = port;
            this.payload = payload;
            this.durationMs = durationMs;
        }
    }

    /**
     * Non-string items are turned into their text; a missing array gives an empty list.
     */
    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Items that aren't numbers read as 0, e.g. ["80","x"] gives [80, 0]; a missing array gives an
     * empty list.
     */
    static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }
}
