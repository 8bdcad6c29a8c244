package com.lansalor.commonaccount.Model.ProfilePicture;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.lansalor.commonaccount.Model.OneCloud.Meta;

/**
 * Gson model of the answer of the profile picture calls: data.path is the picture's URL (get), or
 * the URL to upload a new picture to (update).
 */
public class ProfilePictureResponse {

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
     * Gson model of the data block of a profile picture answer.
     */
    public static class Data {

        /**
         * After an update, this is the URL that UserPictureDataSourceImpl PUTs the JPEG bytes to.
         */
        @SerializedName("path")
        @Expose
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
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
