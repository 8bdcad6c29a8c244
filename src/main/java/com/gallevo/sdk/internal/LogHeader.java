/*
 * Holds the device, app and SDK identity that heads a stored log file and its upload. A header
 * comes either from the live Context or from a stored JSON line through fromJson. withCurrentIds
 * can fill in applicationId and userId on a parsed header that lacks them. writeTo stores a header
 * as one JSON line, and toUploadJson adds the time span, level, uploader and log version for
 * sending. equals and hashCode cover the nine identity fields but not bytesWritten.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.Writer;

import kotlin.text.Charsets;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import com.gallevo.sdk.database.GallevoSharedPreferences;

public final class LogHeader {
    private final String buildVersion;
    private final String deviceVersion;
    private final String deviceType;
    private final String installationId;
    private final String packageName;
    @Nullable
    private final String applicationId;
    @Nullable
    private final String userId;
    @Nullable
    private final String appVersion;
    @Nullable
    private final String driverId;
    /**
     * UTF-8 size of the last line writeTo wrote, plus two. It is zero before any write and is left
     * out of equals and hashCode.
     */
    private long bytesWritten = 0;

    /**
     * FILE_START_TIMESTAMP, FILE_END_TIMESTAMP, LEVEL, UPLOADED_BY and LOG_VERSION appear only in
     * toUploadJson. The other nine keys are shared by the stored line and the upload.
     */
    private static enum LogHeaderKey {
        BUILD_VERSION("build_version"), DEVICE_VERSION("device_version"), DEVICE_TYPE("device_type"), INSTALLATION_ID("installation_id"),
        PACKAGE_NAME("package_name"), APPLICATION_ID("application_id"), UPLOADED_BY("uploaded_by"), DRIVER_ID("driver_id"), LEVEL("level"),
        FILE_START_TIMESTAMP("timestamp"), FILE_END_TIMESTAMP("timestamp_end"), APP_VERSION("app_version"), LOG_VERSION("log_version"),
        USER_ID("user_id");

        private final String key;
        LogHeaderKey(String key) {
            this.key = key;
        }
        public String getKey() { return key; }
    }

    @Nullable
    public static LogHeader fromJson(String header) throws JSONException {
        if (header.length() > 0) {
            return new LogHeader(new JSONObject(header));
        }
        return null;
    }

    @Nullable
    private String emptyToNull(String str) {
        // optString returns an empty string for an absent key, so absent and empty values both end
        // up null.
        return str.isEmpty() ? null : str;
    }

    /**
     * The five device fields are required through getString. appVersion goes through optString
     * without emptyToNull, so a missing key becomes an empty string, not null.
     */
    private LogHeader(JSONObject json) throws JSONException {
        this.buildVersion = json.getString(LogHeaderKey.BUILD_VERSION.getKey());
        this.deviceVersion = json.getString(LogHeaderKey.DEVICE_VERSION.getKey());
        this.deviceType = json.getString(LogHeaderKey.DEVICE_TYPE.getKey());
        this.installationId = json.getString(LogHeaderKey.INSTALLATION_ID.getKey());
        this.packageName = json.getString(LogHeaderKey.PACKAGE_NAME.getKey());
        this.appVersion = json.optString(LogHeaderKey.APP_VERSION.getKey());
        this.applicationId = emptyToNull(json.optString(LogHeaderKey.APPLICATION_ID.getKey()));
        this.userId = emptyToNull(json.optString(LogHeaderKey.USER_ID.getKey()));
        this.driverId = emptyToNull(json.optString(LogHeaderKey.DRIVER_ID.getKey()));
    }

    /**
     * Copies every field except the two ids, which the caller supplies; driverId is kept from the
     * other header.
     */
    private LogHeader(LogHeader other, @Nullable String applicationId, @Nullable String userId) {
        this.buildVersion = other.buildVersion;
        this.deviceVersion = other.deviceVersion;
        this.deviceType = other.deviceType;
        this.installationId = other.installationId;
        this.packageName = other.packageName;
        this.appVersion = other.appVersion;
        this.applicationId = applicationId;
        this.userId = userId;
        this.driverId = other.driverId;
    }

    /**
     * Returns the same instance when the header already has an applicationId or the SDK is not set
     * up internally. Otherwise it returns a copy with the current config key as applicationId and
     * the configuration's driver id as userId.
     */
    public static LogHeader withCurrentIds(Context context, LogHeader other) {
        if (other.applicationId != null) {
            // old log header already has ids
            return other;
        }
        GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
        if (!prefs.isSdkSetupInternally()) {
            // no SDK setup to overwrite
            return other;
        }
        return new LogHeader(other, prefs.getSdkConfigKey(), prefs.getGallevoConfiguration().getDriverId());
    }

    /**
     * Captures the running device: deviceVersion is the API level as text, such as "28", and
     * deviceType is manufacturer and model joined by "-". The ids stay null unless the SDK is set
     * up internally. driverId comes from prefs.getDriverId(), separately from userId.
     */
    public LogHeader(Context context) {
        this.buildVersion = SdkUtils.getSdkVersion();
        this.deviceVersion = Integer.toString(Build.VERSION.SDK_INT);
        this.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
        this.installationId = DeviceIdProvider.getDeviceId(context);
        this.packageName = context.getPackageName();

        GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
        if (prefs.isSdkSetupInternally()) {
            this.applicationId = prefs.getSdkConfigKey();
            this.userId = prefs.getGallevoConfiguration().getDriverId();
        } else {
            this.applicationId = null;
            this.userId = null;
        }
        // versionName and versionCode joined by "_", such as "1.2_12"; it stays empty if the
        // package lookup fails.
        String tempAppVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            tempAppVersion = pInfo.versionName + "_" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        this.appVersion = tempAppVersion;

        this.driverId = prefs.getDriverId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogHeader that = (LogHeader) o;

        if (!buildVersion.equals(that.buildVersion)) return false;
        if (!deviceVersion.equals(that.deviceVersion)) return false;
        if (!deviceType.equals(that.deviceType)) return false;
        if (!installationId.equals(that.installationId)) return false;
        if (!packageName.equals(that.packageName)) return false;
        // The four nullable fields count as equal when both are null or both hold equal strings.
        if (applicationId != null ? !applicationId.equals(that.applicationId) : that.applicationId != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null) return false;
        return driverId != null ? driverId.equals(that.driverId) : that.driverId == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields as equals in a different order, which still gives equal
        // headers equal hash codes.
        int result = buildVersion != null ? buildVersion.hashCode() : 0;
        result = 31 * result + (deviceVersion != null ? deviceVersion.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (installationId != null ? installationId.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
        result = 31 * result + (driverId != null ? driverId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        return result;
    }

    public void writeTo(Writer writer) throws IOException {
        // org.json drops a key whose put value is null, so null ids are left out of the line, and
        // fromJson reads them back as null through optString and emptyToNull. A JSONException
        // skips the write entirely.
        JSONObject json = new JSONObject();
        try {
            json.put(LogHeaderKey.BUILD_VERSION.getKey(), buildVersion);
            json.put(LogHeaderKey.DEVICE_VERSION.getKey(), deviceVersion);
            json.put(LogHeaderKey.DEVICE_TYPE.getKey(), deviceType);
            json.put(LogHeaderKey.INSTALLATION_ID.getKey(), installationId);
            json.put(LogHeaderKey.PACKAGE_NAME.getKey(), packageName);
            json.put(LogHeaderKey.APPLICATION_ID.getKey(), applicationId);
            json.put(LogHeaderKey.USER_ID.getKey(), userId);
            json.put(LogHeaderKey.DRIVER_ID.getKey(), driverId);
            json.put(LogHeaderKey.APP_VERSION.getKey(), appVersion);
        } catch (JSONException e) {
            GallevoLogger.debugTagged("LogHeader", "getJson", "Exception occurred when trying to convert SdkLog to JSON: " + e
                    .getMessage());
            json = null;
        }

        if (json != null) {
            // Newlines become spaces so the header stays on one line, which the trailing '\n' then
            // ends.
            String line = json.toString().replace('\n', ' ');
            writer.write(line);
            writer.write('\n');
            bytesWritten = line.getBytes(Charsets.UTF_8).length + 2;
        }
    }

    /**
     * Unlike writeTo, null fields are written as JSONObject.NULL, so every key is present. The log
     * span, level, uploader and a log_version of 1 are added. A JSONException logs a warning and
     * returns null.
     */
    public JSONObject toUploadJson(String uploadedBy, int level, long logBeginTimeMillis, long logEndTimeMillis) {
        JSONObject json = new JSONObject();
        try {
            json.put(LogHeaderKey.BUILD_VERSION.getKey(), buildVersion);
            json.put(LogHeaderKey.DEVICE_VERSION.getKey(), deviceVersion);
            json.put(LogHeaderKey.DEVICE_TYPE.getKey(), deviceType);
            json.put(LogHeaderKey.INSTALLATION_ID.getKey(), installationId);
            json.put(LogHeaderKey.PACKAGE_NAME.getKey(), packageName);
            if (applicationId != null) {
                json.put(LogHeaderKey.APPLICATION_ID.getKey(), applicationId);
            } else {
                json.put(LogHeaderKey.APPLICATION_ID.getKey(), JSONObject.NULL);
            }
            if (userId != null) {
                json.put(LogHeaderKey.USER_ID.getKey(), userId);
            } else {
                json.put(LogHeaderKey.USER_ID.getKey(), JSONObject.NULL);
            }
            if (appVersion != null) {
                json.put(LogHeaderKey.APP_VERSION.getKey(), appVersion);
            } else {
                json.put(LogHeaderKey.APP_VERSION.getKey(), JSONObject.NULL);
            }
            if (driverId != null) {
                json.put(LogHeaderKey.DRIVER_ID.getKey(), driverId);
            } else {
                json.put(LogHeaderKey.DRIVER_ID.getKey(), JSONObject.NULL);
            }
            json.put(LogHeaderKey.FILE_START_TIMESTAMP.getKey(), logBeginTimeMillis);
            json.put(LogHeaderKey.FILE_END_TIMESTAMP.getKey(), logEndTimeMillis);
            json.put(LogHeaderKey.LEVEL.getKey(), level);
            json.put(LogHeaderKey.UPLOADED_BY.getKey(), uploadedBy);
            json.put(LogHeaderKey.LOG_VERSION.getKey(), 1);
        } catch (JSONException e) {
            GallevoLogger.warn("LogHeader", "getUploadJson", "Exception occurred when trying to convert localStorageHeader to UploadHeader: " + e
                    .getMessage());
            return null;
        }
        return json;
    }
}
