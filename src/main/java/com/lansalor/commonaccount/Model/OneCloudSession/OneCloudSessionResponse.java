package com.lansalor.commonaccount.Model.OneCloudSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the answer of the session call (user/session/); the session token goes into the
 * x-dreamfactory-session-token header of the registration call.
 */
public class OneCloudSessionResponse {

    /**
     * Gson maps the snake_case session_token here. It is null when absent, so check it before
     * building the registration header.
     */
    @SerializedName("session_token")
    @Expose
    private String sessionToken;
    @SerializedName("session_id")
    @Expose
    private String sessionId;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
