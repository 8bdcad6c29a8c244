package com.fenvoza;

import android.util.Log;

import java.util.UUID;

/**
 * Reports exceptions the SDK caught: to the log, and to the backend's track-client-exception
 * endpoint once a client has set its HttpApi and client id.
 */
public class ErrorReporter {
    public static ErrorReporter instance;

    public HttpApi httpApi;
    public UUID clientId;

    /**
     * Lazily creates the one shared instance. Synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setHttpApi(HttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public void setClientId(UUID clientId) {
        this.clientId = clientId;
    }

    public void report(Throwable e) {
        Log.w("GarnoLix", "caught", e);
        // Read once, so a concurrent setHttpApi cannot change it between the check and the call.
        HttpApi api = httpApi;
        // Until both are set, exceptions only go to the log.
        if (api != null && clientId != null) {
            api.trackException(clientId, true, Log.getStackTraceString(e));
        }
    }
}
