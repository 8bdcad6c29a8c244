package com.gallevo.sdk;

/**
 * Result of an SDK operation: success, or an error code with a message.
 */
public class GallevoOperationResult {
    private final boolean success;
    private final GallevoErrorCode errorCode;
    private final String errorMessage;

    /**
     * Private, so results come only from createSuccess or createError. Success therefore always
     * has a null code and message, and an error never has success true.
     */
    private GallevoOperationResult(boolean success, GallevoErrorCode errorCode, String errorMessage) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static GallevoOperationResult createSuccess() {
        return new GallevoOperationResult(true, null, null);
    }

    public static GallevoOperationResult createError(GallevoErrorCode errorCode, String errorMessage) {
        return new GallevoOperationResult(false, errorCode, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * @return the error code, or null on success
     */
    public GallevoErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return the error message, or null on success
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The error form prints the code and message and never a success flag.
        return success ? "GallevoOperationResult{success}"
                : "GallevoOperationResult{" + errorCode + ": " + errorMessage + "}";
    }
}
