package com.fenvoza;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends queued analysis results to analysis/handle-bulk: {"analysisId", "clientId", "requests":
 * [{"name", "data"}]}, in queue order.
 */
public class BulkRequest extends StringRequest {
    public final HttpApi client;
    public final List<HttpApi.QueuedRequest> requests;

    public BulkRequest(HttpApi client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, List<HttpApi.QueuedRequest> requests) {
        super(method, url, listener, errorListener);
        this.client = client;
        this.requests = requests;
    }

    @Override
    public byte[] getBody() {
        JSONObject body = new JSONObject();
        JSONArray entries = new JSONArray();
        try {
            // The analysisId and clientId of the whole batch come from its first request, so the
            // batch must not be empty.
            HttpApi.QueuedRequest first = requests.get(0);
            body.put("analysisId", first.analysisId);
            body.put("clientId", String.valueOf(first.clientId));
            for (HttpApi.QueuedRequest request : requests) {
                JSONObject entry = new JSONObject();
                entry.put("name", request.requestName);
                // jsonBody is used when set; otherwise arrayBody is sent.
                entry.put("data", request.jsonBody != null ? request.jsonBody : request.arrayBody);
                entries.put(entry);
            }
            body.put("requests", entries);
        } catch (JSONException e) {
            // On failure the error is reported and the body sent holds whatever was built so far.
            ErrorReporter.getInstance().report(e);
        }
        // Encoded as UTF-8 to match getBodyContentType.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        // Both headers are added on top of Volley's defaults; the client id again comes from the
        // first request.
        headers.put("X-RT-API-KEY", HttpApi.getApiKey(client));
        headers.put("X-RT-CLIENT-ID", String.valueOf(requests.get(0).clientId));
        return headers;
    }
}
