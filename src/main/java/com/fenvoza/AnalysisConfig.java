package com.fenvoza;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analysis settings of the backend's /config reply (with any extra health-check config laid
 * over it). Every setting has a default, so an empty object is a valid configuration.
 */
public class AnalysisConfig {
    public final JSONObject json;

    public AnalysisConfig(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /** Copies the keys of extra over a copy of base. */
    public static AnalysisConfig merge(JSONObject base, JSONObject extra) {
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
            ErrorReporter.getInstance().report(e);
        }
        return new AnalysisConfig(merged);
    }

    public int getTimeoutMillis() {
        return json.optInt("analysisTimeoutMs", 60000);
    }

    public String getSelfHelpUrl() {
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
                servers.add(new SpeedTestResult(server.optString("host", null), server.optBoolean("https", true)));
            }
        }
        return servers;
    }

    public boolean isSpeedTestEnabled() {
        return json.optBoolean("speedTest", true);
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    static Set<Integer> ints(JSONArray array) {
        Set<Integer> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optInt(i));
        }
        return set;
    }
}
