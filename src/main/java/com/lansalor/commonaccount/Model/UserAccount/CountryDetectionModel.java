package com.lansalor.commonaccount.Model.UserAccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.lansalor.commonaccount.Model.OneCloud.Meta;

/**
 * Gson model of the answer of the location call: the country code the server places the caller in.
 */
public class CountryDetectionModel {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    /**
     * Null when the JSON has no data block; check meta's code first.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Gson model of the data block of a location answer.
     */
    public static class Data {

        /**
         * Null when the answer has no country, so a caller must handle an undetected location.
         */
        @SerializedName("country")
        @Expose
        private String country;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

    }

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
