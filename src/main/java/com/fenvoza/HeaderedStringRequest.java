/*
 * A Volley string request that copies the status code and headers onto its owning HttpRequester
 * before handing the body to StringRequest's normal parsing.
 */
package com.fenvoza;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class HeaderedStringRequest extends StringRequest {
    public final HttpRequester owner;

    public HeaderedStringRequest(HttpRequester requestOwner, int httpMethod, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(httpMethod, url, listener, errorListener);
        this.owner = requestOwner;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this on its network thread before the listener runs, so the owner has the
        // values before the listener is called.
        HttpRequester.recordStatusCode(this.owner, response.statusCode);
        HttpRequester.recordHeaders(this.owner, response.headers);
        return super.parseNetworkResponse(response);
    }
}
