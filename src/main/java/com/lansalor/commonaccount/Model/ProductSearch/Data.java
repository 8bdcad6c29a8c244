/*
 * Wraps the "SupportEntitlements" JSON object so Gson can map a data block onto
 * SupportEntitlements; the field is null when that key is absent.
 */
package com.lansalor.commonaccount.Model.ProductSearch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("SupportEntitlements")
    @Expose
    private SupportEntitlements supportEntitlements;

    public SupportEntitlements getSupportEntitlements() {
        return supportEntitlements;
    }

    public void setSupportEntitlements(SupportEntitlements supportEntitlements) {
        this.supportEntitlements = supportEntitlements;
    }

}
