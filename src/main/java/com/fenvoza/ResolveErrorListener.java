package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed ping-target request adds nothing; the next request runs.
 */
public class ResolveErrorListener implements Response.ErrorListener {
    public final DynamicPingTargetResolver resolver;
    public final String url;

    public ResolveErrorListener(DynamicPingTargetResolver resolver, String url) {
        this.resolver = resolver;
        this.url = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("DynamicPingBlasterTargetResolver", "request failed", url, error);
        DynamicPingTargetResolver.processNext(resolver);
    }
}
