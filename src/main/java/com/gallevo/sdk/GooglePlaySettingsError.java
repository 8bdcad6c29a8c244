package com.gallevo.sdk;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * The device's location settings don't meet what the SDK asks of Google Play services; the result
 * can be resolved through its status.
 */
public class GooglePlaySettingsError extends GallevoSettingError {
    public final LocationSettingsResult googlePlaySettingsResult;

    public GooglePlaySettingsError(LocationSettingsResult googlePlaySettingsResult) {
        // The type is fixed, so any two settings errors are equal whatever their results; the
        // result's status carries the resolution.
        super(GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR);
        this.googlePlaySettingsResult = googlePlaySettingsResult;
    }
}
