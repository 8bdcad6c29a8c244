package com.fenvoza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Locale;

/**
 * The Wi-Fi link the analysis runs on: addresses, SSID and BSSID. query returns null when the
 * device is not on Wi-Fi; update also keeps the answer as the current state.
 */
public class NetworkState {
    /**
     * Holds the last answer from update, which is null after an update made while off Wi-Fi. It is
     * volatile so other threads see the newest state.
     */
    public static volatile NetworkState current;

    public String ssid;
    public String bssid;
    public String localIp;
    public String gatewayIp;
    public int linkSpeedMbps;
    public int rssi;
    /** Where the router is: its address (SSDP answers from it are the router's). */
    public String location;
    /** The user agent this client sends in SSDP and UPnP requests. */
    public String userAgent;

    public static NetworkState update(Context context) {
        NetworkState state = query(context);
        current = state;
        return state;
    }

    public static NetworkState query(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // No active network gives null capabilities; that and any transport other than Wi-Fi both
        // return null.
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        DhcpInfo dhcp = wifi.getDhcpInfo();

        NetworkState state = new NetworkState();
        state.ssid = info.getSSID();
        state.bssid = info.getBSSID();
        state.rssi = info.getRssi();
        state.linkSpeedMbps = info.getLinkSpeed();
        state.localIp = toAddress(info.getIpAddress());
        // Without DHCP info, gatewayIp and location both stay null.
        state.gatewayIp = dhcp == null ? null : toAddress(dhcp.gateway);
        state.location = state.gatewayIp;
        state.userAgent = "Android/" + Build.VERSION.RELEASE + " UPnP/1.1 GarnoLix/9.5.1";
        return state;
    }

    /** Wi-Fi addresses come as an int in network byte order read little-endian. */
    public static String toAddress(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
