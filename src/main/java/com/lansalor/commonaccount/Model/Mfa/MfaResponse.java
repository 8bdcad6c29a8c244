package com.lansalor.commonaccount.Model.Mfa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.lansalor.commonaccount.Model.OneCloud.Meta;

/**
 * Gson model of the answer of the MFA (factor) calls.
 */
public class MfaResponse {

    /**
     * Read meta first: data means something only when meta reports success. Gson leaves either one
     * null when the JSON lacks it.
     */
    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private Data data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
