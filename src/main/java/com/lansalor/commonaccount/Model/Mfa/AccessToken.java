/*
 * Holds one access-token object as Gson maps it from JSON: each field takes the exact key named in
 * its @SerializedName, with "_type" landing in type. The getters and setters only read and write
 * fields, and every field has @Expose, so all of them still take part when Gson is built to
 * require it.
 */
package com.lansalor.commonaccount.Model.Mfa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessToken {

    /**
     * Parsed as a 32-bit Integer, so a JSON number above 2147483647, such as 1700000000000, or one
     * with a fraction makes Gson fail the whole parse instead of truncating; issued and
     * authenticated behave the same.
     */
    @SerializedName("expiresIn")
    @Expose
    private Integer expiresIn;
    @SerializedName("mfa")
    @Expose
    private Boolean mfa;
    @SerializedName("_type")
    @Expose
    private String type;
    @SerializedName("authenticated")
    @Expose
    private Integer authenticated;
    @SerializedName("issued")
    @Expose
    private Integer issued;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("authCompleted")
    @Expose
    private Boolean authCompleted;

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Boolean getMfa() {
        return mfa;
    }

    public void setMfa(Boolean mfa) {
        this.mfa = mfa;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null when "authenticated" was absent, because every field is a wrapper or String
     * type; assigning it straight to an int then throws a NullPointerException, as it does for
     * getExpiresIn and getIssued.
     */
    public Integer getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(Integer authenticated) {
        this.authenticated = authenticated;
    }

    public Integer getIssued() {
        return issued;
    }

    public void setIssued(Integer issued) {
        this.issued = issued;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getAuthCompleted() {
        return authCompleted;
    }

    public void setAuthCompleted(Boolean authCompleted) {
        this.authCompleted = authCompleted;
    }

}
