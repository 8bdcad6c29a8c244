package com.fenvoza;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi the device is on and the access points a scan saw.
 */
public class WifiInformation {
    public final WifiResult connected;
    public final List<WifiResult> all = new ArrayList<>();

    public WifiInformation(WifiManager wifiManager, Collection<ScanResult> scanResults) {
        WifiInfo info = wifiManager.getConnectionInfo();
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // The SSID is kept as the platform gives it, quotes included. The connected entry has no
        // capabilities.
        connected = new WifiResult(info.getSSID(), info.getBSSID(), info.getRssi(), info.getFrequency(), null);
        connected.linkSpeedMbps = info.getLinkSpeed();
        connected.ipAddress = NetworkState.toAddress(info.getIpAddress());
        if (dhcp != null) {
            connected.gatewayIpAddress = NetworkState.toAddress(dhcp.gateway);
            // Both DNS entries are added even when unset, so with DHCP info the list always holds
            // two.
            connected.dnsServers.add(NetworkState.toAddress(dhcp.dns1));
            connected.dnsServers.add(NetworkState.toAddress(dhcp.dns2));
        }
        for (ScanResult scan : scanResults) {
            WifiResult result = new WifiResult(scan.SSID, scan.BSSID, scan.level, scan.frequency, scan.capabilities);
            // Marks each scanned entry whose BSSID matches the current one, ignoring case; entries
            // with a null BSSID are never marked.
            result.connected = scan.BSSID != null && scan.BSSID.equalsIgnoreCase(info.getBSSID());
            all.add(result);
        }
    }

    public List<WifiResult> getAllResults() {
        return all;
    }

    public WifiResult getConnectedResult() {
        return connected;
    }

    public static class WifiResult {
        public final String ssid;
        public final String bssid;
        public final int rssi;
        public final int frequency;
        public final String capabilities;
        public boolean connected;
        /**
         * -1 means unknown. Only the connected entry sets a speed, and toJson leaves linkSpeed out
         * otherwise.
         */
        public int linkSpeedMbps = -1;
        public String ipAddress;
        public String gatewayIpAddress;
        public final List<String> dnsServers = new ArrayList<>();

        public WifiResult(String ssid, String bssid, int rssi, int frequency, String capabilities) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.rssi = rssi;
            this.frequency = frequency;
            this.capabilities = capabilities;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("ssid", ssid);
                json.put("bssid", bssid);
                json.put("rssi", rssi);
                json.put("frequency", frequency);
                // A null capabilities, as on the connected entry, leaves the key out, since
                // org.json removes a key put with null.
                json.put("capabilities", capabilities);
                json.put("connected", connected);
                if (linkSpeedMbps >= 0) json.put("linkSpeed", linkSpeedMbps);
                if (ipAddress != null) json.put("ipAddress", ipAddress);
                if (gatewayIpAddress != null) json.put("gatewayIpAddress", gatewayIpAddress);
                // Optional fields are left out rather than written as null or -1. Scan entries
                // carry none of them.
                if (!dnsServers.isEmpty()) json.put("dnsServerList", new JSONArray(dnsServers));
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }
    }
}
