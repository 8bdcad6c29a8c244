/*
 * Tracks whether location detection is permitted, mirrored in a flag in shared preferences, and
 * whether Wi-Fi is on; a change in either makes the listener run a full settings check.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

public final class SettingsWatcher {
  private SettingsChecker listener;
  private com.gallevo.sdk.database.GallevoSharedPreferences database;
  private boolean wasEnabled;

  public SettingsWatcher(
      Context context,
      com.gallevo.sdk.database.GallevoSharedPreferences database,
      SettingsChecker listener
  ) {
    // The initial Wi-Fi state is captured here so that onNetworkChanged reacts only to later
    // transitions.
    wasEnabled = NetworkUtil.isWifiEnabled(context);
    this.database = database;
    this.listener = listener;
  }

  public void resumeIfPermitted(Context context) {
    // Acts only when permission is present now but the stored flag still says it was not granted;
    // the stored flag itself is left unchanged.
    if (AndroidApiHelper.hasDetectionPermissions(context)) {
      if (!database.isLocationPermissionGranted()) {
        GallevoImpl2 analyticsHub = GallevoImpl2.getInstance(context);

        if (analyticsHub == null) {
          return;
        }

        analyticsHub.resumeServices();
        analyticsHub.disposeServices();
      }
    }
    return;
  }

  public void notifyChange(Context context) {
    listener.maybeExecuteCompleteSettingsCheck(context, null);
  }

  public void onSettingChanged(Context context) {
    final boolean canDetect = AndroidApiHelper.hasDetectionPermissions(context);

    // The stored flag is updated only when it differs, and services are touched only on a change
    // to granted; the settings check runs either way.
    if (database.isLocationPermissionGranted() != canDetect) {
      database.setLocationPermissionGranted(canDetect);
      if (database.isLocationPermissionGranted()) {
        GallevoImpl2 analyticsHub = GallevoImpl2.getInstance(context);
        // The hub may not exist yet, as in resumeIfPermitted.
        if (analyticsHub != null) {
          analyticsHub.resumeServices();
          analyticsHub.pauseServices();
        }
      }
    }

    listener.maybeExecuteCompleteSettingsCheck(context, null);
  }

  public void onNetworkChanged(Context context) {
    final boolean isWifiEnabled = NetworkUtil.isWifiEnabled(context);
    if (wasEnabled != isWifiEnabled) {
      wasEnabled = isWifiEnabled;
      listener.maybeExecuteCompleteSettingsCheck(context, null);
    }
  }
}
