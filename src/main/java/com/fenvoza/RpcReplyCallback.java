package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends a handler's answer back to the peer's request: the request's "cb:::" id, then the values.
 */
public class RpcReplyCallback extends GarnoLixCallback<List<Object>> {
    public final RpcChannel channel;
    public final String callbackId;

    public RpcReplyCallback(RpcChannel channel, String callbackId) {
        this.channel = channel;
        this.callbackId = callbackId;
    }

    @Override
    public void onResponse(List<Object> values) {
        JSONArray reply = new JSONArray();
        reply.put(callbackId);
        if (values != null) {
            for (Object value : values) {
                reply.put(value == null ? org.json.JSONObject.NULL : value);
            }
        }
        channel.sendArray(reply);
    }
}
