package com.gallevo.sdk;

import android.content.Context;

/**
 * Implemented by the app: gives the notifications the SDK shows while it runs as a foreground
 * service in each phase of drive detection.
 */
public interface GallevoNotificationProvider {
    /**
     * One container per phase: waiting for a drive, maybe in a drive, and in a drive.
     */
    GallevoNotificationContainer getWaitingForDriveNotificationContainer(Context context);

    GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context);

    GallevoNotificationContainer getInDriveNotificationContainer(Context context);
}
