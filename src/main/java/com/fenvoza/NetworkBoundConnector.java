package com.fenvoza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.android.volley.toolbox.HurlStack;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkBoundConnector extends HurlStack {
    public Context context;
    public ConnectivityManager connectivityManager;

    public NetworkBoundConnector(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            Network net = findWifiNetwork();
            urlConnection = (HttpURLConnection) net.openConnection(url);
        } catch (Exception e) {
        }

        if (urlConnection == null) {
            urlConnection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }

        // Follows redirects as the process-wide default says, for either kind of connection.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return urlConnection;
    }

    public final Network findWifiNetwork() {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            // Picks the first Wi-Fi network that is connected or still connecting; returns null
            // when there is none.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && info.isConnectedOrConnecting()) {
                return network;
            }
        }
        return null;
    }
}
