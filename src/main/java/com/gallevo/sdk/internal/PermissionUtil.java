/*
 * Checks a permission for the current process in two stages, first the ordinary runtime grant and
 * then the matching app-op, and reports the outcome as androidx PermissionChecker result codes.
 */
package com.gallevo.sdk.internal;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

public final class PermissionUtil {
    /**
     * Returns PermissionChecker's PERMISSION_DENIED when the permission is denied, PERMISSION_DENIED_APP_OP
     * when its app-op is refused, and PERMISSION_GRANTED otherwise.
     */
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int permissionResult = context.checkPermission(permission, myPid, myUid);
        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            return PermissionChecker.PERMISSION_DENIED;
        }
        String appOp = AppOpsUtil.permissionToAppOp(permission);
        // Permissions that map to no app-op are decided by the runtime check alone.
        if (appOp == null) {
            return PermissionChecker.PERMISSION_GRANTED;
        }
        // Without a package name, the check falls back to the first package sharing this uid; if
        // there is none, the permission is denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return PermissionChecker.PERMISSION_DENIED;
            }
            packageName = packagesForUid[0];
        }
        // Any mode other than MODE_ALLOWED counts as a refused app-op.
        if (AppOpsUtil.noteProxyOp(context, appOp, packageName) != AppOpsManager.MODE_ALLOWED) {
            return PermissionChecker.PERMISSION_DENIED_APP_OP;
        }
        return PermissionChecker.PERMISSION_GRANTED;
    }
}
