package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server list, a JSON array of {host, port, secure, proxyHost}; a body that is not one
 * answers null.
 */
public class ServerListResponseListener implements Response.Listener<String> {
    public final HttpApi client;
    public final String url;
    public final GarnoLixCallback<List<ServerInfo>> callback;

    public ServerListResponseListener(HttpApi client, String url, GarnoLixCallback<List<ServerInfo>> callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Logger.logCall("HttpApi", "getServerList", url, response);
        List<ServerInfo> servers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                servers.add(new ServerInfo(server.getString("host"), server.getInt("port"),
                        server.optBoolean("secure", false), server.optString("proxyHost", null)));
            }
        } catch (JSONException e) {
            servers = null;
        }
        callback.onResponse(servers);
    }
}
