package com.gallevo.sdk.internal;

import android.os.Build;

/**
 * Holds the message used when the running Android version is not supported.
 */
public final class VersionCheck {
  /**
   * Built once at class load, using the running SDK_INT.
   */
  public static final String UNSUPPORTED_SDK_MESSAGE =
    Strings.startBuilder("Gallevo SDK does not support Android SDK version ")
      .append(Build.VERSION.SDK_INT)
      .append(". Only Android versions 21 (LOLLIPOP / 5.0) and above are supported.")
      .toString();
}
