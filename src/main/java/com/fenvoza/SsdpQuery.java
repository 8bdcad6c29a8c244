package com.fenvoza;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the device descriptions that SSDP answers point to (their LOCATION URLs); the listener
 * gets all descriptions once every URL has answered or failed. resolve fetches one description for
 * one service.
 */
public class SsdpQuery {
    public final String query;
    public final Set<String> locations = new LinkedHashSet<>();
    public final RequestQueue requestQueue;
    public Listener listener;
    public Map<String, String> responses;
    public Map<String, String> errors;

    public interface Listener {
        void onLocationResolved(String query, DiscoveryResult result);

        void onQueryFinished(String query, Map<String, String> responses, Map<String, String> errors);
    }

    public SsdpQuery(Context context, String query, Collection<String> locations, Listener listener) {
        this.query = query;
        this.locations.addAll(locations);
        this.listener = listener;
        this.requestQueue = RequestQueueFactory.create(context);
    }

    public static Map<String, String> getErrors(SsdpQuery query) {
        return query.errors;
    }

    public static Map<String, String> getResponses(SsdpQuery query) {
        return query.responses;
    }

    public static Listener getListener(SsdpQuery query) {
        return query.listener;
    }

    public static String getQuery(SsdpQuery query) {
        return query.query;
    }

    public static void checkFinished(SsdpQuery query) {
        query.checkFinished();
    }

    public synchronized void start() {
        responses = new HashMap<>();
        errors = new HashMap<>();
        for (String location : locations) {
            requestQueue.add(new StringRequest(Request.Method.GET, location, new SsdpResponseHandler(this, location), new SsdpErrorHandler(this, location)));
        }
        checkFinished();
    }

    public void resolve(final String target, final String serviceName) {
        requestQueue.add(new StringRequest(Request.Method.GET, target, new SsdpLocationHandler(this, target, serviceName), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                synchronized (SsdpQuery.this) {
                    if (listener != null) listener.onLocationResolved(query, new DiscoveryResult(target, null, String.valueOf(error), serviceName));
                }
            }
        }));
    }

    public final synchronized void checkFinished() {
        if (responses == null || responses.size() + errors.size() < locations.size()) return;
        Map<String, String> answered = responses;
        Map<String, String> failed = errors;
        responses = null;
        errors = null;
        if (listener != null) listener.onQueryFinished(query, answered, failed);
    }

    /** One fetched description: where from, its text (or the error) and the service it was for. */
    public class DiscoveryResult {
        public final String target;
        public final String body;
        public final String error;
        public final String serviceName;

        public DiscoveryResult(String target, String body, String error, String serviceName) {
            this.target = target;
            this.body = body;
            this.error = error;
            this.serviceName = serviceName;
        }
    }
}
