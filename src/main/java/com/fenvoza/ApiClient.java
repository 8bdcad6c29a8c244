package com.fenvoza;

import android.content.Context;
import android.util.Log;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.NsdWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends ConnectionClient {
    public final Pattern ipPattern = Pattern.compile("([1-9][0-9]{0,2}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
    public String token;
    public boolean obfuscateAddresses;
    /**
     * Real address to replacement address; kept for the life of the client so the same address
     * always reports the same replacement.
     */
    public Map<String, String> ipMapping = new HashMap<>();
    /**
     * Every replacement handed out so far, used to keep replacements unique and to spot text that
     * is already masked.
     */
    public Set<String> usedFakeIps = new HashSet<>();
    public Set<String> trackedHosts = new HashSet<>();

    public ApiClient(Context context, DeviceIdStore deviceIdStore, HttpApi httpApi, String server, UUID serverId) {
        super(context, deviceIdStore, httpApi, server, serverId, "RealtimeClient");
    }

    public void openUdpPortForTest(final int port, final GarnoLixCallback<List<Object>> callback){
        List<Object> list = new ArrayList<>();
        list.add(port);
        session.responseHandler.sendRequest("open-udp-port-for-test", list, callback);
    }

    public void fetchUdpHostAndPort(final GarnoLixCallback<List<Object>> callback){
        List<Object> list = new ArrayList<>();
        session.responseHandler.sendRequest("get-udp-host-and-port-for-session-test", list, callback);
    }

    public void reportUdpSessionTimeout(int port, int timeout, boolean canCommunicate, int maxTimout) {
        JSONObject o = new JSONObject();
        try {
            o.put("udp-session-timeout-port", port);
            o.put("udp-session-timeout", timeout);
            o.put("udp-session-timeout-can-communicate", canCommunicate);
            o.put("udp-session-timeout-max-timeout", maxTimout);
        } catch (JSONException e) {
        }

        // The JSONException branch is empty, so a failed put still enqueues the partly filled
        // object.
        httpClient.enqueueObject("udp-session-timeout-result", clientId, token, o, null);
    }

    public void openTcpPortForTest(final int port, final GarnoLixCallback<List<Object>> callback){
        List<Object> list = new ArrayList<>();
        list.add(port);
        session.responseHandler.sendRequest("open-tcp-port-for-test", list, callback);
    }

    @Override
    public void connect(GarnoLixCallback<Boolean> callback) {
        // The caller's callback is wrapped so this client can act on the connect result before the
        // caller sees it.
        super.connect(new ForwardingCallback(this, callback));
    }

    public void onReset() {

    }

    public void onStop() {

    }

    /**
     *
     * Connection API
     */
    public void identify(final String appToken, int port, final GarnoLixCallback<Boolean> callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ip", appToken);
            obj.put("port", port);
            List<Object> list = new ArrayList<>();
            list.add(token);
            list.add(obj);
            session.responseHandler.sendRequest("identify", list, new BooleanListCallback(this, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportSocketBytesSent(int bytesSent, long timestamp) {
        JSONObject o = new JSONObject();
        try {
            o.put("socket-connection-bytes-sent", bytesSent);
            o.put("socket-connection-bytes-sent-timestamp", timestamp);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("socket-connection-bytes-sent-result", clientId, token, o, null);
    }

    public void reportSocketBytesReceived(int bytesReceived, long timestamp) {
        JSONObject o = new JSONObject();
        try {
            o.put("socket-connection-bytes-received", bytesReceived);
            o.put("socket-connection-bytes-received-timestamp", timestamp);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("socket-connection-bytes-received-result", clientId, token, o, null);
    }

    public void reportAnalysisComplete() {
        // This is the only report that passes a completion callback; the others enqueue with null
        // and ignore the outcome.
        httpClient.enqueueObject("complete", clientId, token, new JSONObject(), new CompleteCallback(this));
    }

    /**
     * Utility API
     */
    public void probeHost(String host, GarnoLixCallback<Boolean> callback) {
        httpClient.sendUserEvent(clientId, host, callback);
    }

    public void probeConnection(GarnoLixCallback<Boolean> callback) {
        httpClient.createClient(clientId, callback);
    }

    public void fetchDeviceInfo(GarnoLixCallback<JSONObject> callback) {
        httpClient.fetchConfig(callback);
    }

    public void startPortScan(Set<String> potentiallyTargetedApps, int timeout) {
        httpClient.sendWifiPasswordDetails(clientId, potentiallyTargetedApps, timeout, null);
    }

    /**
     * Event Reporting API
     */
    public void reportTaskState(String taskName, String status) {
        JSONObject o = new JSONObject();
        try {
            o.put("task-state-result-name", taskName);
            o.put("task-state-result-state", status);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("task-state-result", clientId, token, o, null);
    }

    public void reportStatusObject(String source, String name, String status) {
        JSONObject o = new JSONObject();
        try {
            o.put("status-object-result-name", source);
            o.put("status-object-result-body", name);
            o.put("status-object-result-path", status);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("status-object-result", clientId, token, o, null);
    }

    public void reportRouterDetails(List<UpnpUtils.UpnpResult> routerDetails) {
        JSONArray array = new JSONArray();
        for (UpnpUtils.UpnpResult result : routerDetails) {
            array.put(result.toJson());
        }
        httpClient.enqueueArray("RouterDetailsTask", clientId, token, array, null);
    }

    public void reportSpeedProgress(Double download, Double upload) {
        Log.d("SpeedProgress", "Download speed: " + download + " Upload Speed " + upload);
        JSONObject o = new JSONObject();
        try {
            o.put("down", download);
            o.put("up", upload);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("speed-test-task-progress", clientId, token, o, null);
    }

    public void reportTcpPortCheckResult(TcpPortCheckTask.PortCheckResult result) {
        JSONObject o = new JSONObject();
        try {
            o.put("tcp-port-check-result-port", result.port);
            o.put("tcp-port-check-result-can-open", result.canOpen);
            o.put("tcp-port-check-result-can-communicate", result.canCommunicate);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("tcp-port-check-result", clientId, token, o, null);
    }

    public void reportUdpPortCheckResult(UdpPortCheckTask.PortRequest result) {
        JSONObject o = new JSONObject();
        try {
            o.put("udp-port-check-result-port", result.port);
            o.put("udp-port-check-result-can-communicate", result.isOpen);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("udp-port-check-result", clientId, token, o, null);
    }

    public void reportTcpDeviceIdentification(String ip, String speaker) {
        JSONObject o = new JSONObject();
        try {
            // The host is passed through mapIpAddress so that, when masking is on, it matches
            // replacements used in other reports.
            o.put("tcp-device-identification-result-host", mapIpAddress(ip));
            o.put("tcp-device-identification-result-identifier", speaker);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("tcp-device-identification-result", clientId, token, o, null);
    }

    public void reportDnsQuery(NsdWrapper.ResolvedService found) {
        JSONObject o = new JSONObject();
        JSONObject txt = new JSONObject();
        try {
            // TXT records are copied one by one into a JSON object; a duplicate key cannot occur
            // since they come from a map's key set.
            for (String key : found.txtRecords.keySet()) {
                txt.put(key, found.txtRecords.get(key));
            }
            o.put("mdns-query-result-ip", mapIpAddress(found.ip));
            o.put("mdns-query-result-hostname", found.hostname);
            o.put("mdns-query-result-service-name", found.serviceName);
            o.put("mdns-query-result-service-type", found.serviceType);
            o.put("mdns-query-result-txt-records", txt);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("mdns-query-result", clientId, token, o, null);
    }

    public void reportHttpResult(HttpRequester.HttpResult found) {
        JSONObject o = new JSONObject();
        JSONObject result = new JSONObject();
        JSONObject headers = new JSONObject();
        try {
            for (String key : found.headers.keySet()) {
                headers.put(key, found.headers.get(key));
            }
            result.put("resultCode", found.resultCode);
            result.put("headerObj", headers);
            // IP addresses are masked before MAC addresses; a MAC is never matched by the IP
            // pattern, so the order only matters for text that both patterns touch.
            result.put("bodyString", maskMacAddresses(maskIpAddresses(found.body)));
            o.put("http-result-ip", mapIpAddress(found.ip));
            o.put("http-result", result);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("http-result", clientId, token, o, null);
    }

    public void reportConnectivityCheckResult(List<ConnectivityChecker.CheckResult> checkResults) {
        JSONArray results = new JSONArray();

        for (ConnectivityChecker.CheckResult result : checkResults) {
            results.put(result.toJson());
        }

        JSONObject o = new JSONObject();
        try {
            o.put("connectivity-check-result-list", results);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("connectivity-check-result", clientId, token, o, null);
    }

    public void reportWifiInformation(WifiInformation wifiInformation) {
        JSONArray allResults = new JSONArray();
        for (WifiInformation.WifiResult result : wifiInformation.getAllResults()) {
            JSONObject obj = result.toJson();
            // Only the address fields are replaced; dnsServerList is dropped entirely rather than
            // masked.
            if (obj.has("ipAddress")) {
                try {
                    obj.put("ipAddress", mapIpAddress(obj.optString("ipAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (obj.has("dnsServerList")) {
                obj.remove("dnsServerList");
            }

            if (obj.has("gatewayIpAddress")) {
                try {
                    obj.put("gatewayIpAddress", mapIpAddress(obj.optString("gatewayIpAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            allResults.put(obj);
        }

        JSONObject connectedResult = new JSONObject();
        try {
            // getConnectedResult() is dereferenced without a null check, so a missing connected
            // result throws out of this method.
            JSONObject connected = wifiInformation.getConnectedResult().toJson();

            if (connected.has("ipAddress")) {
                try {
                    connected.put("ipAddress", mapIpAddress(connected.optString("ipAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (connected.has("gatewayIpAddress")) {
                try {
                    connected.put("gatewayIpAddress", mapIpAddress(connected.optString("gatewayIpAddress", null)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            connectedResult.put("connected-result", connected);
            connectedResult.put("all-results", allResults);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("wifi-information-result", clientId, token, connectedResult, null);
    }

    public void reportDnsQueryResult(DnsQueryTask.QueryResult result) {
        JSONObject o = new JSONObject();
        try {
            o.put("dns-query-result", result.toJson());
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("dns-query-result", clientId, token, o, null);
    }

    public void reportBatterySaverToggled() {
        JSONObject o = new JSONObject();
        httpClient.enqueueObject("battery-saver-toggled", clientId, token, o, null);
    }

    public void reportLocation(Map<String, Double> location) {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, Double> entry : location.entrySet()) {
                o.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("location-result", clientId, token, o, null);
    }

    public void reportArpCache(Map<String, String> arpCache) {
        JSONObject o = new JSONObject();
        JSONObject cacheObject = new JSONObject();
        try {
            for (String ip : arpCache.keySet()) {
                String mac = arpCache.get(ip);
                // Only the IP key is replaced; MAC values are sent as given.
                cacheObject.put(mapIpAddress(ip), mac);
            }
            o.put("arp-cache-result", cacheObject);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("arp-cache-result", clientId, token, o, null);
    }

    public void resolveArpCache(Map<String, String> arpCache, GarnoLixCallback<Boolean> callback) {
        httpClient.sendUserProperties(clientId, arpCache, callback);
    }

    public void reportTraceroute(String targetHost, String result) {
        JSONObject o = new JSONObject();
        try {
            o.put("traceroute-hostname", targetHost);
            o.put("traceroute-result", result);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("traceroute-result", clientId, token, o, null);
    }

    /**
     * Analysis API
     */
    public void finishAnalysis() {
        // Guarded because the session may be gone by the time analysis ends; in that case nothing
        // is sent.
        if (session != null && session.responseHandler != null) {
            session.responseHandler.sendEventWithArgs("finish-analysis", new ArrayList<Object>());
        }
    }

    public void reportAnalysisTerminated(String reason) {
        JSONObject o = new JSONObject();
        try {
            o.put("analysis-terminated-reason", reason);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("analysis-terminated", clientId, token, o, null);
    }
    
    public void reportIpToHostname(Map<String, List<String>> hostnameMap) {
        JSONObject o = new JSONObject();
        JSONObject resultObject = new JSONObject();
        try {
            for (String ip : hostnameMap.keySet()) {
                JSONArray hostnames = new JSONArray();
                for (String hostname : hostnameMap.get(ip)) {
                    hostnames.put(hostname);
                }
                resultObject.put(mapIpAddress(ip), hostnames);
            }
            o.put("ip-to-hostname-result", resultObject);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("ip-to-hostname-result", clientId, token, o, null);
    }

    public void reportTracerouteResult(String target, String targetIp, List<String> hops) {
        JSONObject o = new JSONObject();
        JSONArray tracerouteHops = new JSONArray();
        try {
            for (String hop : hops) {
                tracerouteHops.put(hop);
            }

            // The target is not passed through mapIpAddress here, unlike the local ping report.
            o.put("network-map-traceroute-result-ip", target);
            o.put("network-map-traceroute-result-name", targetIp);
            o.put("network-map-traceroute-result-traceroute", tracerouteHops);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("network-map-traceroute-result", clientId, token, o, null);
    }

    public void reportPingBlasterResult(String target, boolean usingTcp, List<Integer> result) {
        JSONObject o = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i : result) {
            array.put(i);
        }
        try {
            o.put("ping-blaster-target", target);
            o.put("ping-blaster-result", array);
            o.put("ping-blaster-is-tcp", usingTcp);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("ping-blaster-result", clientId, token, o, null);
    }

    public void reportLocalPingBlasterResult(String target, String targetIp, boolean usingTcp, List<Integer> result) {
        JSONObject o = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i : result) {
            array.put(i);
        }
        try {
            o.put("local-device-ping-blaster-target", mapIpAddress(target));
            o.put("local-device-ping-blaster-result", array);
            o.put("local-device-ping-blaster-is-tcp", usingTcp);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("local-device-ping-blaster-result", clientId, token, o, null);
    }

    public void reportUpnpCommandResult(String identifier, String command, long startDate) {
        JSONObject o = new JSONObject();
        try {
            o.put("upnp-command-result-command", identifier);
            o.put("upnp-command-result-response", command);
            o.put("upnp-command-result-timestamp", startDate);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("upnp-command-result", clientId, token, o, null);
    }

    public void reportBroadcastResult(String ip, String broadcastMessage, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("broadcast-result-ip", mapIpAddress(ip));
            o.put("broadcast-result-port", broadcastMessage);
            o.put("broadcast-result-base64-data", message);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("broadcast-result", clientId, token, o, null);
    }

    public void reportSsdpResults(List<SsdpScanner.SsdpResult> tmpList, String gateway) {
        for (SsdpScanner.SsdpResult r : tmpList) {
            JSONObject o = new JSONObject();
            try {
                JSONObject query = r.toJson();

                // The embedded query text is masked too, because SSDP responses carry device
                // addresses inside their text.
                query.put("query", maskMacAddresses(maskIpAddresses(query.getString("query"))));
                o.put("ssdp-query-result", query);
            } catch (JSONException e) {
            }

            httpClient.enqueueObject("ssdp-query-result", clientId, token, o, null);
        }

        JSONObject o = new JSONObject();
        try {
            // Sent once after all per-result entries, marking the end of the SSDP batch.
            o.put("router-ip", mapIpAddress(gateway));
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("ssdp-query-complete", clientId, token, o, null);
    }

    public void reportHnapResults(String target, List<HnapHelper.HnapResult> hnapResults) {
        JSONObject o = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (HnapHelper.HnapResult result : hnapResults) {
                array.put(result.toJson());
            }
            o.put("hnap-results-ip", mapIpAddress(target));
            o.put("hnap-results", array);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("hnap-results", clientId, token, o, null);
    }

    public void reportDebugAttachment(String filename, String debugLog) {
        JSONObject o = new JSONObject();
        try {
            o.put("type", filename);
            o.put("bundle", debugLog);
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("debug-attachment", clientId, token, o, null);
    }

    public void reportDnsResult(String target, String targetIp, String server, String ip) {
        JSONObject o = new JSONObject();
        try {
            o.put("dns-hostname", target);
            o.put("dns-result", targetIp);
            if (server != null) {
                o.put("dns-custom-server", server);
            }
            if(ip != null) {
                o.put("dns-expected-reverse-result", ip);
            }
        } catch (JSONException e) {
        }

        httpClient.enqueueObject("dns-result", clientId, token, o, null);
    }

    public boolean isHostTracked(String ip) {
        return trackedHosts.contains(ip);
    }
    
    public void reportProbeResult(ServerProbe.ProbeResult probeResult) {
    }

    public static String generateRandomIp() {
        String result = "";
        result += Math.round(Math.random() * 255) + ".";
        result += Math.round(Math.random() * 255) + ".";
        result += Math.round(Math.random() * 255) + ".";
        result += Math.round(Math.random() * 255);
        return result;
    }

    /**
     * Replaces an address with a random one that stays the same for that address.
     */
    public final String mapIpAddress(String ip) {
        // With masking off, or for null, the input is returned unchanged.
        if (!obfuscateAddresses || ip == null) {
            return ip;
        }

        // Draws until it gets a replacement not already used, so two real addresses never share
        // one; a second call for the same address skips the loop and returns the stored value.
        while (!ipMapping.containsKey(ip)) {
            String fakeIp = generateRandomIp();
            if (!usedFakeIps.contains(fakeIp)) {
                ipMapping.put(ip, fakeIp);
                usedFakeIps.add(fakeIp);
                break;
            }
        }

        return ipMapping.get(ip);
    }

    public void setObfuscateAddresses(boolean obfuscateAddresses) {
        this.obfuscateAddresses = obfuscateAddresses;
    }

    public final String maskIpAddresses(String input) {
        if (!obfuscateAddresses || input == null) {
            return input;
        }

        // Repeats the scan at most 100 times because each replace() can change the text under the
        // matcher; the outer loop ends early once a scan finds nothing.
        for (int i = 0; i < 100; i++) {
            Matcher matcher = ipPattern.matcher(input);
            if (matcher.find()) {
                do {
                    String originalIp = matcher.group();
                    // An address that is already a replacement means the text is fully masked
                    if (usedFakeIps.contains(originalIp)) {
                        return input;
                    }

                    String fakeIp = mapIpAddress(originalIp);
                    // replace() changes every occurrence, so one address found several times is
                    // mapped with one lookup.
                    input = input.replace(originalIp, fakeIp);
                } while (matcher.find());
            } else {
                break;
            }
        }

        return input;
    }

    public final String maskMacAddresses(String input) {
        if (!obfuscateAddresses) {
            return input;
        } else {
            // Every MAC, separated by colon or hyphen, becomes the same all-zero value, so
            // distinct MACs can no longer be told apart.
            return input.replaceAll("[0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}[:-][0-9A-Fa-f]{2}", "00:00:00:00:00:00");
        }
    }

    public void reportSpeedTestResult(JSONObject speedTestResult) {
        JSONObject o = new JSONObject();
        try {
            o.put("speed-test-result", speedTestResult);
        } catch (JSONException e) {
        }
        httpClient.enqueueObject("speed-test-result", clientId, token, o, null);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
