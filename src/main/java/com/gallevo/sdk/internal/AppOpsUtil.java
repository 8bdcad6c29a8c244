package com.gallevo.sdk.internal;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsUtil {

  /**
   * Returns the app op name for the given permission.
   *
   * @param permission the permission to look up
   * @return the app op name, as given by {@link AppOpsManager#permissionToOp(String)}
   */
  public static String permissionToAppOp(String permission) {
    return AppOpsManager.permissionToOp(permission);
  }

  /**
   * The NoThrow variant returns a mode code instead of throwing when the op is denied.
   */
  public static int noteProxyOp(Context context, String op, String packageName) {
    final AppOpsManager manager = context.getSystemService(AppOpsManager.class);

    return manager.noteProxyOpNoThrow(op, packageName);
  }
}
