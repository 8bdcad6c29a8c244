/*
 * Holds an optional verdict, probability and opaque string and turns them into JSON. Each field
 * that is null is left out, so a verdict of 1 with nothing else gives {"verdict":1}.
 */
package com.gallevo.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detection verdict, probability and opaque data.
 */

public final class DetectionResult {
    private final String opaqueData;
    private final Integer verdict;
    private final Double probability;

    public DetectionResult(Integer verdict, Double probability, String opaqueData) {
        this.verdict = verdict;
        this.probability = probability;
        this.opaqueData = opaqueData;
    }

    /**
     * Generate a JSON object containing the non-null members of this class.
     */
    public JSONObject toJson() throws JSONException {
        // A new object is built on each call, so changing the returned JSON never affects this
        // instance.
        final JSONObject result = new JSONObject();
        if (verdict != null) {
            result.put("verdict", verdict.intValue());
        }
        if (probability != null) {
            result.put("probability", probability.doubleValue());
        }
        if (opaqueData != null) {
            result.put("opaqueData", opaqueData);
        }
        return result;
    }
}
