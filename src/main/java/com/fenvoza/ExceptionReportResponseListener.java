package com.fenvoza;

import com.android.volley.Response;

/**
 * The reply to an exception report carries nothing the client uses.
 */
public class ExceptionReportResponseListener implements Response.Listener<String> {
    public final HttpApi owner;

    public ExceptionReportResponseListener(HttpApi owner) {
        this.owner = owner;
    }

    /**
     * The reply body is discarded, and success needs no action.
     */
    @Override
    public void onResponse(String response) {
    }
}
