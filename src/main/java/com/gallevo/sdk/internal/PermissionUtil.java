package com.gallevo.sdk.internal;

import android.content.Context;

public final class PermissionUtil {
    /**
     * Returns -1 when the permission is denied, -2 when its app-op is refused, and 0 otherwise.
     */
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int permissionResult = context.checkPermission(permission, myPid, myUid);
        if (permissionResult == -1) {
            return -1;
        }
        String appOp = AppOpsUtil.permissionToAppOp(permission);
        // Permissions with no app-op mapping are granted on the permission check alone.
        if (appOp == null) {
            return 0;
        }
        if (packageName == null) {
            // Falls back to the first package sharing this uid; with none the result is denied.
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        if (AppOpsUtil.noteProxyOp(context, appOp, packageName) != 0) {
            return -2;
        }
        return 0;
    }
}
