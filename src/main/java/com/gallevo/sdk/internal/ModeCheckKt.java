/*
 * Three static checks on a TripDetectionSdkConfig's dvpConfig enable mode. A null config or null
 * dvpConfig makes every check false.
 */
package com.gallevo.sdk.internal;

import kotlin.jvm.JvmStatic;

public final class ModeCheckKt {

    @JvmStatic
    public static final boolean isUploadCapable(TripDetectionSdkConfig $this$isUploadCapable) {
        return $this$isUploadCapable != null &&
                $this$isUploadCapable.dvpConfig != null &&
                ($this$isUploadCapable.dvpConfig.enableMode == DvpEnableMode.OnlyUploadFeatures ||
                        $this$isUploadCapable.dvpConfig.enableMode == DvpEnableMode.Server ||
                        $this$isUploadCapable.dvpConfig.enableMode == DvpEnableMode.Client);
    }

    @JvmStatic
    public static final boolean isClientMode(TripDetectionSdkConfig $this$isClientMode) {
        return $this$isClientMode != null &&
                $this$isClientMode.dvpConfig != null &&
                $this$isClientMode.dvpConfig.enableMode == DvpEnableMode.Client;
    }

    @JvmStatic
    public static final boolean isServerMode(TripDetectionSdkConfig $this$isServerMode) {
        return $this$isServerMode != null &&
                $this$isServerMode.dvpConfig != null &&
                $this$isServerMode.dvpConfig.enableMode == DvpEnableMode.Server;
    }
}
