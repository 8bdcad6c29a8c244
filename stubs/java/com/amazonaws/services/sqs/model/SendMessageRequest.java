package com.amazonaws.services.sqs.model;

/** Stand-in for the AWS SDK for Android (SQS client; not served): one message for a queue. */
public class SendMessageRequest {
    /**
     * Fixed at construction, unlike the SDK's request, which also has setters.
     */
    private final String queueUrl;
    private final String messageBody;

    public SendMessageRequest(String queueUrl, String messageBody) {
        this.queueUrl = queueUrl;
        this.messageBody = messageBody;
    }

    public String getQueueUrl() {
        return queueUrl;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
