package com.amazonaws.services.sqs;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AWS SDK for Android (SQS client; not served): sends a message as the SQS query API's SendMessage action, a form POST to the queue URL,
 * without request signing; a 400 naming InvalidMessageContents, any other error status and a
 * failed connection become the SDK's exceptions.
 */
public class AmazonSQSClient {
    private final AWSCredentials credentials;
    private final ClientConfiguration configuration;
    private Region region;

    public AmazonSQSClient(AWSCredentials credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Returns nothing and never retries, unlike the SDK, which returns a SendMessageResult and
     * retries failed sends.
     */
    public void sendMessage(SendMessageRequest request) {
        HttpURLConnection connection = null;
        try {
            byte[] form = ("Action=SendMessage&Version=2012-11-05&MessageBody="
                    + URLEncoder.encode(request.getMessageBody(), "UTF-8")).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(request.getQueueUrl()).openConnection();
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setRequestProperty("X-Amz-Access-Key-Id", credentials.getAWSAccessKeyId());
            if (region != null) {
                connection.setRequestProperty("X-Amz-Region", region.getName());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                String error = read(connection.getErrorStream());
                // The SDK reads the parsed error code, not a substring of the body.
                if (status == 400 && error.contains("InvalidMessageContents")) {
                    throw new InvalidMessageContentsException(error, status);
                }
                throw new AmazonServiceException("SendMessage failed with " + status + ": " + error, status);
            }
            read(connection.getInputStream());
        } catch (IOException e) {
            throw new AmazonClientException("Unable to send the message: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
