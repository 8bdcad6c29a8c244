package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of meta.validationErrors: the fields the server refused.
 */
public class ValidationErrors {

    /**
     * Null when the JSON has no items, so check for null before iterating; the list may also be
     * empty.
     */
    @SerializedName("items")
    @Expose
    private List<ValidationError> items;

    public List<ValidationError> getItems() {
        return items;
    }

    public void setItems(List<ValidationError> items) {
        this.items = items;
    }

}
