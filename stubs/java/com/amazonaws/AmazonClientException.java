package com.amazonaws;

/** Stand-in for the AWS SDK for Android (SQS client; not served): a request that could not be sent or answered. */
public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
