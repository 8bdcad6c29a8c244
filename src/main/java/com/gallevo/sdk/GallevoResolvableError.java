package com.gallevo.sdk;

import android.content.Intent;

/**
 * A settings error the user can fix in the screen that {@link #navigableIntent} opens.
 */
public class GallevoResolvableError extends GallevoSettingError {
    public final Intent navigableIntent;

    public GallevoResolvableError(GallevoIssueType type, Intent navigableIntent) {
        // Equality comes from the type alone, so the intent plays no part in equals.
        super(type);
        this.navigableIntent = navigableIntent;
    }
}
