/*
 * Sends batches of sensor data points to an AWS SQS queue. The factory methods build the client
 * from the SDK key stored in preferences, and they return null when upload is disabled, the key or
 * region or queue URL is missing, or construction throws. uploadDataPoints splits a list into
 * batches sized against a byte budget. It encodes each batch with DataPointsEncoder, wraps it in a
 * Thrift DataRecord written with the binary protocol, Base64-encodes the result and sends it as
 * one message. It stops at the first failed batch and returns the timestamp of the last point
 * sent, so the caller can resume after it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.io.IOException;
import java.util.List;

import kotlinx.coroutines.Job;

import okio.Buffer;
import okio.ByteString;

public final class SqsUploader {
  private static final String TAG = "SQSUploader";
  private AmazonSQSClient sqsClient;
  private String deviceId;
  private String driverId;
  private String appId;
  private DataPointsEncoder serializer;
  private String queueUrl;
  /**
   * Running total across every upload call; it counts Base64 characters, not raw record bytes.
   */
  private long bytesUploaded = 0;

  private SqsUploader(String deviceId,
                      String driverId,
                      String appId,
                      AWSCredentials credentials,
                      String sqsUrl,
                      Region region) {
    this.deviceId = deviceId;
    this.driverId = driverId;
    this.appId = appId;
    // Ten seconds applies to both the connection and the socket timeouts.
    int socketTimeout = 10 * 1000;
    ClientConfiguration clientConfig = new ClientConfiguration()
        .withConnectionTimeout(socketTimeout)
        .withSocketTimeout(socketTimeout);
    this.sqsClient = new AmazonSQSClient(credentials, clientConfig);
    this.sqsClient.setRegion(region);
    this.queueUrl = sqsUrl;
    this.serializer = new DataPointsEncoder();
  }

  public static SqsUploader createInstance(Context context) {
    if (ManifestFlags.isUploadDisabled(context)) {
      GallevoLogger.debugTagged(TAG, "createInstance", "Upload disabled in manifest");
      return null;
    }
    GallevoSharedPreferences sharedPreferences =
        GallevoSharedPreferences.getInstance(context);
    SdkConfig config = sharedPreferences.getSdkConfig();
    SdkKey key = SdkConfigUtil.parseSdkKey(config.sdkKey);
    // An unparseable SDK key stops creation before any credentials are built.
    if (key == null) {
      GallevoLogger.debugTagged(TAG, "createInstance",
          "SDK key is null, cannot create uploader");
      return null;
    }
    AWSCredentials credentials = new BasicAWSCredentials(
        key.awsAccessKey, key.awsSecretKey);
    return createFromConfig(
        sharedPreferences.getSdkConfigKey(),
        sharedPreferences.getDriverId(),
        sharedPreferences.getGallevoConfiguration().getDriverId(),
        key,
        credentials);
  }

  public static SqsUploader createFromConfig(String deviceId, String driverId, String applicationId,
                                             SdkKey key, AWSCredentials credentials) {
    // Region.getRegion returns null for an unknown region name, and that case falls through to the
    // failure log below.
    Region awsRegion = Region.getRegion(key.awsRegion);
    if (awsRegion != null && key.sqsUrl != null) {
      try {
        GallevoLogger.debugTagged(TAG,
                                   "createInstance",
                                   "Uploading to region: %s and queue: %s",
                                   awsRegion.getName(), key.sqsUrl);
        return new SqsUploader(deviceId,
                               driverId,
                               applicationId,
                               credentials,
                               key.sqsUrl,
                               awsRegion);
      } catch (Exception e) {
        GallevoLogger.error(TAG,
                             "createInstance",
                             "Exception in creating SQS uploader", e.getMessage());
        GallevoLogger.debugTagged(TAG,
                                   "createInstance",
                                   Log.getStackTraceString(e));
        return null;
      }
    }
    GallevoLogger.debugTagged(TAG,
                               "createInstance",
                               "Failed to create uploader with AWS Region: %s, and SQS Url: %s",
                   key.awsRegion,
                   key.sqsUrl);
    return null;
  }

  final long getBytesUploaded() {
    return bytesUploaded;
  }

  public final <T extends DataPoint> long uploadDataPoints(List<T> dataPoints, Job cancellationToken) {
    // -1 means no batch was sent; it is returned for an empty list, a missing queue URL, or a
    // failure or cancellation before the first success.
    long timestampOfLastUploadedPoint = -1;
    if (dataPoints.size() == 0) {
      return timestampOfLastUploadedPoint;
    }
    if (this.queueUrl == null) {
      return timestampOfLastUploadedPoint;
    }
    // Estimates the size of one point from the first element, plus a 25% margin; for example, 40
    // bytes becomes 50.
    int kbytesPerDataPoint = dataPoints.get(0).uploadSizeBytes() * 5 / 4;
    int maxEntrySize = 196608;
    // Points per batch: 196,608 bytes (192 KiB) / 50 gives 3,932. After Base64's 4/3 growth, 192
    // KiB of raw payload would be 256 KiB.
    int bombProofFactor = maxEntrySize / kbytesPerDataPoint;
    int indexInDatapoints = 0;
    int numUploadedPoints = 0;
    long startBytes = bytesUploaded;
    // With 10,000 points and batches of 3,932, the loop sends [0,3932), [3932,7864) and
    // [7864,10000), then stops when 3 × 3,932 reaches past 10,000.
    while (indexInDatapoints * bombProofFactor < dataPoints.size()) {
      // Cancellation is checked only between batches, so a batch already being sent completes.
      if (cancellationToken.isCancelled()) {
        return timestampOfLastUploadedPoint;
      }
      // subList is a view of the caller's list, so that list must not change size while the upload
      // runs.
      List<T> nextBatch = dataPoints.subList(indexInDatapoints * bombProofFactor,
          Math.min((indexInDatapoints + 1)  * bombProofFactor, dataPoints.size()));
      boolean success = true;
      try {
        byte[] serializedBytes = serializer.encodeDataPoints(nextBatch);
        // The data type, and the frequency below, come from the first element's class alone, so
        // each batch is treated as a single class.
        Class dataClass = nextBatch.get(0).getClass();

        final DataType dataType = DataTypeMapper.dataTypeForClass(dataClass);

        if (dataType != null) {
          final DataRecord.DataBuilder dataBuilder = new DataRecord.DataBuilder();
          dataBuilder
              .setVersionId((short) 3)
              .setDataType(dataType)
              .setDriverId(this.driverId)
              .setPayload(ByteString.of(serializedBytes))
              .setClientType(DevicePlatform.android)
              .setDataVersionId((short) 3)
              .setApplicationId(this.deviceId)
              .setUserId(this.appId);

          // These are exact class comparisons; any other class, including subclasses, leaves the
          // sensed frequency unset.
          if (dataClass == HighFreqGps.class) {
            dataBuilder.setPayloadSensedFrequency(2.0);
          } else if (dataClass == GPS.class) {
            dataBuilder.setPayloadSensedFrequency(1.0);
          } else if (dataClass == Motion.class) {
            dataBuilder.setPayloadSensedFrequency(5.0);
          }

          // try-with-resources closes the transport and buffer even when writing or sending
          // throws.
          try (Buffer payloadBuffer = new Buffer();
               BufferTransport transport = new BufferTransport(payloadBuffer)) {
            BinaryProtocol protocol = new BinaryProtocol(transport);
            DataRecord message = dataBuilder.build();
            message.write(protocol);

            // readByteArray drains the buffer. NO_WRAP keeps the message body on one line with no
            // inserted breaks.
            String serializedMessage = Base64.encodeToString(payloadBuffer.readByteArray(),
                Base64.NO_WRAP);
            SendMessageRequest sendMessageRequest =
                new SendMessageRequest(this.queueUrl, serializedMessage);
            sqsClient.sendMessage(sendMessageRequest);
            bytesUploaded += serializedMessage.length();
          } catch (IOException e) {
            GallevoLogger.debugTagged(TAG, "uploadDataPointsBatch",
                "Couldn't write Data to protocol: " + e.getMessage());
            success = false;
          }
        } else {
          new IllegalArgumentException(String.format("Unknown DataPoint class %s",
                                                      nextBatch.get(0).getClass().getName()));
          // A class with no mapped data type counts as a failed batch, which ends the loop.
          success = false;
        }
      } catch (InvalidMessageContentsException e) {
        GallevoLogger.debugTagged(TAG, "uploadDataPointsBatch", "Invalid JSON encoding", e);
        success = false;
      } catch (AmazonServiceException e) {
        GallevoLogger.debugTagged(TAG, "uploadDataPointsBatch",
            "Amazon service could not receive data " + nextBatch.get(0).getClass().getName() +
                ". Num datapoints: " + nextBatch.size(), e);
        success = false;
      } catch (AmazonClientException e) {
        GallevoLogger.debugTagged(TAG, "uploadDataPointsBatch",
            "Amazon client could not send data",
            e);
        success = false;
      }

      // A successful batch advances the index and moves the returned timestamp to that batch's
      // last point. A failure keeps the earlier timestamp and leaves the loop.
      if (success) {
        timestampOfLastUploadedPoint = nextBatch.get(nextBatch.size() - 1).timestamp;
        numUploadedPoints += nextBatch.size();
        indexInDatapoints++;
      } else {
        // Stop at the first failed batch.
        break;
      }
    }

    // The byte figure is this call's share of the running total.
    if (numUploadedPoints != 0) {
      GallevoLogger.debugTagged(TAG, "uploadDataPoints",
          "Uploaded %s. %d/%d points, %d bytes, till %d.",
          dataPoints.get(0).getClass().getSimpleName(), numUploadedPoints, dataPoints.size(),
          bytesUploaded - startBytes, timestampOfLastUploadedPoint);
    }
    return timestampOfLastUploadedPoint;
  }

  public final int serializedLength(List<? extends DataPoint> datapoints) {
    // Measures the encoder output only, before the Thrift wrapping and the Base64 step that
    // uploads add.
    return serializer.encodeDataPoints(datapoints).length;
  }
}
