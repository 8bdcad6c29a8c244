package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixApiInternal;

/**
 * Requests the analysis id again with the same network state and settings.
 */
public class AnalysisIdRetry extends SafeRunnable {
    public final AnalysisIdCallback callback;

    public AnalysisIdRetry(AnalysisIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Reuses the api, listener and params kept by the earlier attempt's callback.
        GarnoLixApiInternal.requestAnalysisId(callback.api, callback.analysisListener, callback.analysisParams, true);
    }
}
