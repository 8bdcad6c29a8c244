/*
 * Maps three JSON keys onto fields with plain getters and setters; nothing is parsed or computed
 * here.
 */
package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Interactions {

    @SerializedName("mfaRemindersEnabled")
    @Expose
    private Boolean mfaRemindersEnabled;
    /**
     * Both time fields keep the raw strings the server sent, so any comparison with each other or
     * with local time needs the caller to parse them; either is null when its key is missing.
     */
    @SerializedName("mfaDeniedTimestamp")
    @Expose
    private String mfaDeniedTimestamp;
    @SerializedName("serverTime")
    @Expose
    private String serverTime;

    public Boolean getMfaRemindersEnabled() {
        return mfaRemindersEnabled;
    }

    public void setMfaRemindersEnabled(Boolean mfaRemindersEnabled) {
        this.mfaRemindersEnabled = mfaRemindersEnabled;
    }

    public String getMfaDeniedTimestamp() {
        return mfaDeniedTimestamp;
    }

    public void setMfaDeniedTimestamp(String mfaDeniedTimestamp) {
        this.mfaDeniedTimestamp = mfaDeniedTimestamp;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

}
