/*
 * Static helpers that decode an SdkConfig or SdkKey from Thrift binary, base64 or JSON form, and
 * read single settings out of a possibly partial config. The decoders log failures and return null
 * instead of throwing. The getters walk nested nullable sub-structs and fall back to built
 * defaults, null or false when any link is missing. Some flags also depend on whether the device
 * is a Huawei device.
 */
package com.gallevo.sdk.internal;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.JsonProtocol;
import com.microsoft.thrifty.transport.BufferTransport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class SdkConfigUtil {

  @Nullable
  public static SdkConfig fromBinary(byte[] bytes) {
    try {
      BufferTransport transport = new BufferTransport();
      // The bytes must be in the buffer before the protocol reads from it.
      transport.write(bytes);
      BinaryProtocol binaryProtocol = new BinaryProtocol(transport);
      // An IOException or ThriftException is logged and the method returns null.
      return SdkConfig.ADAPTER.read(binaryProtocol);
    } catch (IOException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "fromBinary",
          "Unable to write SDKConfig bytes to transport: " + e.getMessage());
    } catch (ThriftException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "fromBinary",
          "Couldn't read SdkConfig from binary protocol" + e.getMessage());
    }
    return null;
  }

  @Nullable
  public static SdkKey parseSdkKey(@NonNull String base64Key) {
    // Try-with-resources closes the transport when the block exits.
    try (BufferTransport transport = new BufferTransport()) {
      transport.write(Base64.decode(base64Key, Base64.DEFAULT));
      BinaryProtocol binaryProtocol = new BinaryProtocol(transport);
      return SdkKey.ADAPTER.read(binaryProtocol);
    } catch (IllegalArgumentException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "parseSdkKey",
          "Error decoding base64 string for sdkkey: %s", e.getMessage());
    } catch (IOException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "parseSdkKey",
          "Unable to write sdkKey to transport: " + e.getMessage());
    } catch (ThriftException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "parseSdkKey",
          "Unable to read sdkKey from binary protocol: " + e.getMessage());
    }
    return null;
  }

  @NonNull
  public static DeviceBasedSdkConfig getConfigOrDefault(@Nullable SdkConfig config) {
    // Uses the builder's defaults when config, misc or deviceBasedSdkConfig is null.
    return (config != null && config.misc != null && config.misc.deviceBasedSdkConfig != null) ?
        config.misc.deviceBasedSdkConfig : new DeviceBasedSdkConfig.DeviceBasedSdkConfigBuilder().build();
  }

  @Nullable
  public static Integer getIntervalSeconds(@Nullable SdkConfig config) {
    // The result stays null when no Android job frequency is configured.
    Integer intervalSeconds = null;
    if (config != null &&
        config.heartbeatConfig != null &&
        config.heartbeatConfig.jobFrequencyMinutesAndroid != null
    ) {
      // Multiplies the configured minutes by 60, so the result is in seconds, e.g. 15 becomes 900.
      intervalSeconds = Integer.valueOf(config.heartbeatConfig.jobFrequencyMinutesAndroid) * 60;
    }
    return intervalSeconds;
  }

  @Nullable
  public static Long getRetentionMillis(@NonNull SdkConfig config) {
    Long retentionDurationMillis = null;
    if (config.heartbeatConfig != null &&
        config.heartbeatConfig.maxRetentionDays != null) {
      retentionDurationMillis =
          TimeUnit.DAYS.toMillis(config.heartbeatConfig.maxRetentionDays.intValue());
    }
    return retentionDurationMillis;
  }

  @NonNull
  public static SdkLogConfig getLogConfig(@NonNull SdkConfig config) {
    // The fallback log config has its save level set to Debug.
    return config.sdkLogConfig != null ?
      config.sdkLogConfig : new SdkLogConfig.SdkLogConfigBuilder().setSaveLevel(SdkLogLevel.Debug).build();
  }

  @NonNull
  public static List<DetectionSetting> getSources(@Nullable SdkConfig config) {
    if (config != null && config.tripDetection != null &&
        config.tripDetection.tripStartDetectionModeAndroidV2 != null &&
        !config.tripDetection.tripStartDetectionModeAndroidV2.isEmpty()) {
      List<DetectionSetting> sources = new ArrayList<>();
      for (DetectionSetting mode : config.tripDetection.tripStartDetectionModeAndroidV2) {
        // Null entries are dropped, so a list holding only nulls gives an empty result rather than
        // the Default entry.
        if (mode != null)
          sources.add(mode);
      }
      return sources;
    }
    // A missing or empty list gives a mutable single-entry list with DetectionSetting.Default.
    return new ArrayList<>(Collections.singletonList(DetectionSetting.Default));
  }

  public static boolean isDefaultEnabled(@Nullable SdkConfig config) {
    // A null config passes a null tripDetection to the upload check.
    return ModeCheckKt.isUploadCapable(config != null ? config.tripDetection : null);
  }

  public static boolean isDiagnosticsEnabled(@Nullable SdkConfig config) {
    return config != null && config.misc != null &&
        Boolean.TRUE.equals(config.misc.enableHighFreqGpsAndroid);
  }

  public static boolean isCollectionEnabled(@Nullable SdkConfig config) {
    return config != null && config.tripDetection != null &&
        Boolean.TRUE.equals(config.tripDetection.motorcycleFeatureEnabled);
  }

  public static boolean meetsMinVersion(@Nullable SdkConfig config) {
    // A missing schemaVersion counts as 0 and fails the check; 2 gives false and 3 gives true.
    int schemaVersion = (config != null && config.schemaVersion != null) ?
        config.schemaVersion :
        0;
    return schemaVersion >= 3;
  }

  public static boolean isOverrideEnabled(@Nullable SdkConfig config) {
      return config != null && config.upload != null &&
              config.upload.combinedSensorDataUploadConfig != null &&
              Boolean.TRUE.equals(config.upload.combinedSensorDataUploadConfig.enableHybridUpload);
  }

  public static boolean isSpeedingAlertEnabled(@NonNull SdkConfig sdkConfig) {
    EventDetectionSdkConfig eventDetection = sdkConfig.eventDetection;
    // The result is true only when the whole chain exists and sendIntermediateCallback is TRUE.
    if (eventDetection != null && eventDetection.v4Config != null &&
            eventDetection.v4Config.accidentConfigV2 != null) {
      return Boolean.TRUE.equals(eventDetection.v4Config.accidentConfigV2.sendIntermediateCallback);
    }
    return false;
  }

  public static boolean isRecordingEnabled(@Nullable SdkConfig config) {
    // True when the wake-lock flag is set, or on Huawei devices when recordingEnabled is set in
    // the device-based config, with defaults applied if that config is absent.
    return config != null &&
        (
          (config.misc != null && Boolean.TRUE.equals(config.misc.enableWakeLockOnAndroid)) ||
          (DeviceManufacturerUtil.isHuawei() && Boolean.TRUE.equals(getConfigOrDefault(config).recordingEnabled))
        );
  }

  public static boolean isDeveloperModeEnabled(@Nullable SdkConfig config) {
    //developer mode is only for Huawei
    Boolean developerModeEnabled = getConfigOrDefault(config).developerModeEnabled;
    return DeviceManufacturerUtil.isHuawei() &&
        Boolean.TRUE.equals(developerModeEnabled);
  }

  @Nullable
  public static SdkConfig fromJson(@NonNull String jsonString) {
    try {
      BufferTransport transport = new BufferTransport();
      // This does the same as fromBinary but uses the JSON protocol, and the string is encoded as
      // UTF-8 first.
      transport.write(jsonString.getBytes(StandardCharsets.UTF_8));
      JsonProtocol jsonProtocol = new JsonProtocol(transport);
      return SdkConfig.ADAPTER.read(jsonProtocol);
    } catch (IOException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "fromJson",
          "Unable to write SDKConfig JSON bytes to transport: " + e.getMessage());
    } catch (ThriftException e) {
      GallevoLogger.debugTagged("SdkConfigUtil", "fromJson",
          "Couldn't read SdkConfig from JSON protocol " + e.getMessage());
    }
    return null;
  }

  @NonNull
  public static Set<String> extractKeys(@NonNull UploadSdkConfig uploadSdkConfig) {
    // Using a HashSet collapses duplicate debug data types, and null types are skipped.
    Set<String> keys = new HashSet<>();
    if (uploadSdkConfig.enabledDebugDataTypesUploadConfig != null) {
      for (DebugDataTypeUploadConfig config : uploadSdkConfig.enabledDebugDataTypesUploadConfig) {
        if (config.debugDataType != null)
          keys.add(config.debugDataType);
      }
    }
    return keys;
  }

  public static boolean containsSource(@Nullable SdkConfig config, @NonNull DetectionSetting toCheck) {
    // A null config gives false even for DetectionSetting.Default, although getSources(null) would
    // list Default.
    return config != null && getSources(config).contains(toCheck);
  }

  @NonNull
  public static ActivityTransitionConfig getDetectorConfig(@NonNull SdkConfig config) {
    ActivityTransitionConfig activityConfig = null;
    if (config.tripDetection != null) {
      activityConfig = config.tripDetection.activityTransition;
    }
    // Covers both a missing tripDetection and a missing activityTransition.
    if (activityConfig == null) {
      activityConfig = new ActivityTransitionConfig.ActivityTransitionBuilder().build();
    }
    return activityConfig;
  }

  @Nullable
  public static UUID getUuid(@NonNull SdkConfig config) {
    UUID uuid = null;
    if (config.beaconUuid != null) {
      // UUID.fromString throws IllegalArgumentException on a malformed string, and it is not
      // caught here.
      uuid = UUID.fromString(config.beaconUuid);
    }
    return uuid;
  }
}
