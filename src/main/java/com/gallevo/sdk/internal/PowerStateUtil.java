package com.gallevo.sdk.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Class to get battery related information.
 *
 */

public final class PowerStateUtil {

  /**
   * Before API 28 there is no background restriction query, so those devices report false.
   */
  public static boolean isBackgroundRestricted(Context context) {
    if (AndroidApiHelper.isApi28OrLater()) {
      ActivityManager activityManager = context.getSystemService(ActivityManager.class);
      return activityManager.isBackgroundRestricted();
    }

    return false;
  }

  public static boolean isBatteryOptimized(Context context) {
    // Doze and App Standby battery restriction don't exist on pre-marshmallow devices,
    if (!AndroidApiHelper.isForegroundServiceAllowed()) {
      return false;
    }

    PowerManager powerManager = (PowerManager) context
        .getSystemService(Context.POWER_SERVICE);
    return !powerManager
        .isIgnoringBatteryOptimizations(context.getPackageName());
  }

  public static boolean isLocationPowerSaveOn(Context context) {
    if (!AndroidApiHelper.isApi28OrLater()) {
      // Location power save mode was added in API level 28, so it is only checked
      // from API level 28 on.
      return false;
    }
    PowerManager powerManager = (PowerManager) context
        .getSystemService(Context.POWER_SERVICE);
    // Any mode other than NO_CHANGE, including modes added later, counts as on.
    return powerManager.getLocationPowerSaveMode() != PowerManager.LOCATION_MODE_NO_CHANGE;
  }

  public static boolean isPowerSaveEnabled(Context context) {
    PowerManager powerManager = (PowerManager) context
        .getSystemService(Context.POWER_SERVICE);
    return powerManager.isPowerSaveMode();
  }
}
