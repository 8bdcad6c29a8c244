package com.lansalor.commonaccount.Model.VoicePIN;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.lansalor.commonaccount.Model.OneCloud.Meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the answer of the user secret (voice PIN) calls; data.types lists the secret types
 * the account has set, e.g. "VOICE_PIN".
 */
public class VerifyUserSecretResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    /**
     * Null when the JSON has no data block. AccountManagementRepositoryImpl treats that as a
     * failure.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Gson model of the data block of a user secret answer.
     */
    public static class Data {

        /**
         * Starts empty, so a data block that omits types reads as "no secret set" rather than
         * null.
         */
        @SerializedName("types")
        @Expose
        private List<String> types = new ArrayList<>();

        public List<String> getTypes() {
            return types;
        }

        public void setTypes(List<String> types) {
            this.types = types;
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
