package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixApiInternal;

/**
 * Asks the backend again to register this client (after create-client failed).
 */
public class RetryRunnable extends SafeRunnable {
    public final StartCheckCallback callback;

    public RetryRunnable(StartCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        GarnoLixApiInternal.registerClient(callback.api, callback);
    }
}
