package com.amazonaws.auth;

/** Stand-in for the AWS SDK for Android (SQS client; not served): an access key pair. */
public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
