package com.fenvoza;

import android.os.Handler;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sent batch: each request's callback gets the reply object, then the queue moves on.
 */
public class BulkResponseListener implements Response.Listener<String> {
    public final HttpApi client;
    public final List<HttpApi.QueuedRequest> requests;
    public final Handler handler;

    public BulkResponseListener(HttpApi client, List<HttpApi.QueuedRequest> requests, Handler handler) {
        this.client = client;
        this.requests = requests;
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        JSONObject reply;
        try {
            reply = new JSONObject(response);
        } catch (JSONException e) {
            // A body that isn't a JSON object reaches every callback as null.
            reply = null;
        }
        for (HttpApi.QueuedRequest request : requests) {
            if (request.callback != null) {
                // Every request in the batch gets the same whole reply.
                request.callback.postResponse(handler, reply);
            }
        }
        synchronized (client) {
            // busy is cleared before processQueue so that the next batch can be sent.
            client.busy = false;
        }
        client.processQueue();
    }
}
