/*
 * Static helpers that read the host app's OS release, version name, version code and display label
 * from Android's PackageManager and ApplicationInfo. The version getters start from the fallback
 * "NA", overwrite it only when the lookup succeeds, and log through slf4j otherwise. Most of them
 * replace "(" and ")" with spaces, so that getVersionNameAndCode can append its own "(code)"
 * suffix without ambiguity.
 */
package syvania.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access the PackageInfo for the hosting application.
 */
public class AppInfo {
	
	private static final Logger logger = LoggerFactory.getLogger(AppInfo.class);
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getVersionName(Context context) {
		String appVersion = "NA";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null versionName throws here and is caught below, so the result stays "NA"; for
			// example "1.2 (beta)" becomes "1.2  beta ".
			appVersion = packageInfo.versionName.replace("(", " ");
			appVersion = appVersion.replace(")", " ");
		} catch (Throwable e) {
			logger.error("Cannot retrieve hosting application version", e);
		}
		return appVersion;
	}

	public static String getVersionNameAndCode(Context context) {
		String appVersion = "NA";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName.replace("(", " ");
			appVersion = appVersion.replace(")", " ");
			// For "1.2 (beta)" with code 42 this gives "1.2  beta (42)".
			appVersion += "(" + String.valueOf(packageInfo.versionCode) + ")";
		} catch (Throwable e) {
			logger.error("Cannot retrieve hosting application version", e);
		}
		return appVersion;
	}

	public static String getVersionCode(Context context) {
		String appVersion = "NA";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			appVersion = String.valueOf(versionCode);
		} catch (Throwable e) {
			logger.error("Cannot retrieve hosting application version", e);
		}
		return appVersion;
	}

	public static String getRawVersionName(Context context) {
		String version = "NA";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Unlike the other getters, the name is returned unchanged, and a null versionName is
			// returned as null.
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Version name not found in package", e);
		}
		return version;
	}

	public static String getAppLabel(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// A labelRes of 0 means no string resource, so the label comes from nonLocalizedLabel
		// instead.
		int stringId = applicationInfo.labelRes;
		return (stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId)).replace("(", " ").replace(")", " ");
	}

}
