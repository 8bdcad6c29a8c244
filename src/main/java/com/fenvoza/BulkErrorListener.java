package com.fenvoza;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * A failed batch goes back to the head of the queue, in its order, and is sent again a second
 * later.
 */
public class BulkErrorListener implements Response.ErrorListener {
    public final HttpApi client;
    public final Handler handler;
    public final List<HttpApi.QueuedRequest> requests;

    public BulkErrorListener(HttpApi client, Handler handler, List<HttpApi.QueuedRequest> requests) {
        this.client = client;
        this.handler = handler;
        this.requests = requests;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("GarnoLix:HttpApi", "Bulk request failed: " + error);
        synchronized (client) {
            // Walking backwards with addFirst keeps the batch order: batch [a,b,c] before queue
            // [d] gives [a,b,c,d].
            for (int i = requests.size() - 1; i >= 0; i--) {
                client.queue.addFirst(requests.get(i));
            }
            // Cleared under the same lock so that the retry can take a batch.
            client.busy = false;
        }
        // The retry runs one second later, on the handler's thread.
        handler.postDelayed(new ProcessQueueTask(client), 1000L);
    }
}
