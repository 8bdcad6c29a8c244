package com.amazonaws;

/** Stand-in for the AWS SDK for Android (SQS client; not served): the service answered with an error. */
public class AmazonServiceException extends AmazonClientException {
    public AmazonServiceException(String message, int statusCode) {
        // The status stays only in the message, unlike the SDK's getStatusCode.
        super(message + " (status " + statusCode + ")");
    }
}
