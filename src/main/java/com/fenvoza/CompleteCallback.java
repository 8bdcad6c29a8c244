package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONObject;

/**
 * The backend has the analysis' "complete": the realtime server is told the analysis finished.
 */
public class CompleteCallback extends GarnoLixCallback<JSONObject> {
    public final ApiClient client;

    public CompleteCallback(ApiClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(JSONObject reply) {
        // The reply's contents are not read; any answer, even null, finishes the analysis.
        client.finishAnalysis();
    }
}
