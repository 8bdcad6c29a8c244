package com.fenvoza;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a ping-target request's JSON reply into variables named after the request (name_key...),
 * adds each result host template whose variables are all known, then runs the next request.
 */
public class ResolveResultListener implements Response.Listener<String> {
    public final DynamicPingTargetResolver resolver;
    public final String url;
    public final String name;
    public final List<String> resultHosts;

    public ResolveResultListener(DynamicPingTargetResolver resolver, String url, String name, List<String> resultHosts) {
        this.resolver = resolver;
        this.url = url;
        this.name = name;
        this.resultHosts = resultHosts;
    }

    @Override
    public void onResponse(String response) {
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                DynamicPingTargetResolver.parseJSONObject(resolver, name, (JSONObject) json);
            } else if (json instanceof JSONArray) {
                DynamicPingTargetResolver.parseJSONArray(resolver, name, (JSONArray) json);
            }
        } catch (JSONException e) {
            Logger.debug("DynamicPingBlasterTargetResolver", "not JSON", url);
        }
        if (resultHosts != null) {
            for (String template : resultHosts) {
                String host = DynamicPingTargetResolver.replaceVariables(resolver, template);
                if (!host.contains("%")) {
                    resolver.results.add(host);
                }
            }
        }
        DynamicPingTargetResolver.processNext(resolver);
    }
}
