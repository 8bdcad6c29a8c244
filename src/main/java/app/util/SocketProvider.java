package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.IOException;
import java.net.Socket;

/**
 * An unconnected socket for a speed-test transfer: on the Wi-Fi network when there is one, so the
 * test measures Wi-Fi even while mobile data is the default.
 */
public final class SocketProvider {
    public static Socket createSocket(Context context) throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first Wi-Fi network in getAllNetworks order is used.
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
            // Capabilities can be null for a network that has just gone away.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network.getSocketFactory().createSocket();
            }
        }
        // With no Wi-Fi network, this is a plain socket on the default network.
        return new Socket();
    }
}
