package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixApiInternal;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.Map;

/**
 * Result of sending user fields: a first failure sends them once more three seconds later, a
 * second one reports false.
 */
public class SubmitFieldsCallback extends GarnoLixCallback<Boolean> {
    public final GarnoLixApiInternal api;
    public final Map<String, String> fields;
    public final boolean isRetry;
    public final GarnoLixCallback<Boolean> callback;

    public SubmitFieldsCallback(GarnoLixApiInternal api, Map<String, String> fields, boolean isRetry, GarnoLixCallback<Boolean> callback) {
        this.api = api;
        this.fields = fields;
        this.isRetry = isRetry;
        this.callback = callback;
    }

    @Override
    public void onResponse(Boolean success) {
        // Only a first failure is retried, by posting ApiStartTask on the api's handler after 3000
        // ms. Success, or failure on a retry, goes to the callback.
        if (!success && !isRetry) {
            GarnoLixApiInternal.getHandler(api).postDelayed(new ApiStartTask(this), 3000);
            return;
        }
        // The callback is optional.
        if (callback != null) {
            callback.onResponse(success);
        }
    }
}
