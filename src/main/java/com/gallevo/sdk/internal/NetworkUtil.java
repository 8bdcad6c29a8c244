/*
 * Static helpers that ask Android's connectivity and WiFi system services about the current
 * network. They report whether it is unmetered, whether one is connected, and whether WiFi is
 * switched on. Each call looks the service up through the application context.
 */
package com.gallevo.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.DeadSystemException;

public final class NetworkUtil {

    public static boolean isUnmetered(final Context context) {
        final ConnectivityManager connManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Inverts isActiveNetworkMetered, so any network the system does not report as metered
        // counts as unmetered.
        boolean isUnMetered = !connManager.isActiveNetworkMetered();
        return isUnMetered;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null info, which is reported as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiEnabled(Context context) {
        // assume true if we can't even get the ACCESS_WIFI_STATE
        // permission
        if (!AndroidApiHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return true;
        }

        if (AndroidApiHelper.isLocationTrackingAllowed()) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                return wifiManager.isWifiEnabled();
            } catch (Exception ex) {
                // Matches the exact class only; any other exception, including a subclass, is
                // rethrown.
                if (ex.getClass() == DeadSystemException.class) {
                    // The system server has died; report WiFi as off.
                    return false;
                } else {
                    throw ex;
                }
            }
        }

        // When location tracking is not allowed, the same query runs without the exception
        // handling above.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
