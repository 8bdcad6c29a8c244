package com.fenvoza;

public class HeaderedStringRequest extends StringRequest {
    public final RequestOwner owner;

    public HeaderedStringRequest(RequestOwner requestOwner, int httpMethod, String url, Http.JsonResponseListener<String> listener, Http.ErrorListener errorListener) {
        super(httpMethod, url, listener, errorListener);
        this.owner = requestOwner;
    }

    @Override
    public Http<String> a(HttpResponse response) {
        // Status and headers are recorded before the superclass parses the body, so they are kept
        // even if parsing fails.
        RequestOwner.recordStatusCode(this.owner, response.statusCode);
        RequestOwner.recordHeaders(this.owner, response.headers);
        return super.a(response);
    }
}
