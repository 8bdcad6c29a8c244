package com.gallevo.sdk;

import com.google.android.gms.common.ConnectionResult;

/**
 * The SDK could not connect to Google Play services.
 */
public class GooglePlayConnectionError extends GallevoSettingError {
    public final ConnectionResult connectionResult;

    public GooglePlayConnectionError(ConnectionResult connectionResult) {
        // The type is fixed, so equals treats all connection errors alike whatever their result.
        super(GallevoIssueType.GOOGLE_PLAY_CONNECTION_ERROR);
        this.connectionResult = connectionResult;
    }
}
