/*
 * Carries a response data block as Gson maps it: factor identifiers and codes, a server payload, a
 * plain token string, a nested AccessToken and a list of Item objects. Gson builds it through the
 * implicit no-argument constructor, so field initializers run first and any key the JSON lacks
 * keeps its initial value; the class holds no logic beyond getters and setters.
 */
package com.lansalor.commonaccount.Model.Mfa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("_type")
    @Expose
    private String type;
    // Defaults to "ENABLED" when the response carries no MFA_State
    @SerializedName("MFA_State")
    @Expose
    private String mfaState = "ENABLED";
    @SerializedName("factorPairingCode")
    @Expose
    private String factorPairingCode;
    @SerializedName("serverPayload")
    @Expose
    private String serverPayload;
    @SerializedName("factorId")
    @Expose
    private String factorId;
    @SerializedName("factorAuthCode")
    @Expose
    private String factorAuthCode;
    /**
     * Filled from a nested JSON object into AccessToken, and null when "accessToken" is absent; it
     * is separate from the plain token string below.
     */
    @SerializedName("accessToken")
    @Expose
    private AccessToken accessToken;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Stays null, not empty, when the JSON has no "items" key, so callers must check for null
     * before iterating.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public String getMfaState() {
        return mfaState;
    }

    /**
     * Overwrites the initial value, so passing null here makes getMfaState return null.
     */
    public void setMfaState(String mfaState) {
        this.mfaState = mfaState;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFactorPairingCode() {
        return factorPairingCode;
    }

    public void setFactorPairingCode(String factorPairingCode) {
        this.factorPairingCode = factorPairingCode;
    }

    public String getServerPayload() {
        return serverPayload;
    }

    public void setServerPayload(String serverPayload) {
        this.serverPayload = serverPayload;
    }

    public String getFactorId() {
        return factorId;
    }

    public void setFactorId(String factorId) {
        this.factorId = factorId;
    }

    public String getFactorAuthCode() {
        return factorAuthCode;
    }

    public void setFactorAuthCode(String factorAuthCode) {
        this.factorAuthCode = factorAuthCode;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
