package com.lansalor.commonaccount.Model.OneCloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "meta" block that every account API answer carries: the status code (200 on
 * success), the numeric error code of a failure (kept as text, a number or a string in the JSON),
 * the server's message and, for error 9001, the fields that failed validation.
 */
public class Meta {

    /**
     * Null when the answer carries no code. Compare with Integer.equals or Kotlin ==, not Java ==
     * on an unboxed value.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * Gson takes a JSON number or a numeric string here. Null when there is no error.
     */
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null unless the server sent validation errors.
     */
    @SerializedName("validationErrors")
    @Expose
    private ValidationErrors validationErrors;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidationErrors getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationErrors validationErrors) {
        this.validationErrors = validationErrors;
    }

}
