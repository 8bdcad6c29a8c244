package com.amazonaws;

/** Stand-in for the AWS SDK for Android (SQS client; not served): connection settings. */
public class ClientConfiguration {
    int connectionTimeout = 15_000;
    int socketTimeout = 15_000;

    public ClientConfiguration withConnectionTimeout(int millis) {
        connectionTimeout = millis;
        return this;
    }

    public ClientConfiguration withSocketTimeout(int millis) {
        socketTimeout = millis;
        return this;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
