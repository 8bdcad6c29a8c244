package com.amazonaws.services.sqs.model;

import com.amazonaws.AmazonServiceException;

/** Stand-in for the AWS SDK for Android (SQS client; not served): the queue refused the message's characters. */
public class InvalidMessageContentsException extends AmazonServiceException {
    /**
     * The SDK's constructor takes only the message; status is set separately.
     */
    public InvalidMessageContentsException(String message, int statusCode) {
        super(message, statusCode);
    }
}
