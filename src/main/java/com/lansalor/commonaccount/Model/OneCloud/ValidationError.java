package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one refused field: its name (propertyPath) and the server's English message.
 */
public class ValidationError {

    /**
     * Identify the field by propertyPath. message is the server's English text, so screens in
     * other languages need their own wording.
     */
    @SerializedName("propertyPath")
    @Expose
    private String propertyPath;
    @SerializedName("message")
    @Expose
    private String message;

    public String getPropertyPath() {
        return propertyPath;
    }

    public void setPropertyPath(String propertyPath) {
        this.propertyPath = propertyPath;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
