package com.fenvoza;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP GETs to devices of the local network, one at a time; the callback gets the status,
 * headers and body (also of an error status), or null when nothing answered.
 */
public class HttpRequester {
    /**
     * Shared by every request on this queue, which is why requests go one at a time.
     */
    public final RequestQueue requestQueue;
    /**
     * Set through recordStatusCode; the success path reads the status from here, not from the
     * response.
     */
    public int statusCode;
    public Map<String, String> headers = Collections.emptyMap();

    public HttpRequester(Context context) {
        requestQueue = RequestQueueFactory.create(context);
    }

    public static void recordStatusCode(HttpRequester owner, int statusCode) {
        owner.statusCode = statusCode;
    }

    public static void recordHeaders(HttpRequester owner, Map<String, String> headers) {
        // Null becomes an empty map, so the success path never hands on null headers.
        owner.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    public void get(final String url, final GarnoLixCallback<HttpResult> callback) {
        // Taken before sending, so both outcomes report the same host; null when the URL has none.
        final String ip = Uri.parse(url).getHost();
        requestQueue.add(new HeaderedStringRequest(this, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                // Status and headers are whatever was last recorded on this requester.
                callback.onResponse(new HttpResult(ip, statusCode, headers, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Null when no HTTP answer came at all, such as a timeout or refused connection;
                // the callback then gets null.
                NetworkResponse response = error.networkResponse;
                // An error status still carries a body, decoded as UTF-8 whatever the headers say.
                callback.onResponse(response == null ? null
                        : new HttpResult(ip, response.statusCode, response.headers, new String(response.data, StandardCharsets.UTF_8)));
            }
        }));
    }

    public static class HttpResult {
        public final String ip;
        public final int resultCode;
        public final Map<String, String> headers;
        public final String body;

        public HttpResult(String ip, int resultCode, Map<String, String> headers, String body) {
            this.ip = ip;
            this.resultCode = resultCode;
            // Readers can rely on a non-null map.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            this.body = body;
        }
    }
}
