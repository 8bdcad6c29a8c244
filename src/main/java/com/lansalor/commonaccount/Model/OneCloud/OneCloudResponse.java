package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the answer of the login, registration, token and profile calls.
 */
public class OneCloudResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    /**
     * Null when the JSON has no data block, so read it only after meta reports success.
     */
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
