/*
 * onStartCommand reads the "calledFrom" origin and picks the notification that puts the service in
 * the foreground. Origins 1 and 2 ask a provider class, named in the intent, for an in-drive
 * notification, and 4 asks it for a maybe-in-drive one. Origin 5 uses an id and notification
 * carried in the intent. After that it wakes threads waiting on GallevoImpl2.tripLock. A static
 * flag records that startForeground was attempted and is cleared on destroy or by resetForeground.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.internal.AndroidApiHelper;
import com.gallevo.sdk.internal.ManifestFlags;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;

/**
 * Service that holds the SDK in the foreground during drive detection, with a notification
 * supplied by an app-provided GallevoNotificationProvider or passed in by the caller.
 */
public class TripService extends Service {
    /**
     * Static, so every instance and every caller of isForeground sees the same flag. It is set
     * before startForeground is called, so it stays true if that call throws.
     */
    private static boolean _foreground = false;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onStartCommand never requests IDLE; getNotificationContainer returns null for it.
     */
    private enum NotificationType {
        MAYBE_IN_DRIVE,
        IN_DRIVE,
        IDLE,
    }

    public TripService() {
        super();
    }

    public static boolean isForeground() {
        return _foreground;
    }

    public static void resetForeground() {
        _foreground = false;
    }

    @Override
    public final void onDestroy() {
        TripService._foreground = false;
        GallevoLogger.debugTagged("TripService", "onDestroy", "Trip Service destroyed.");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        GallevoLogger.debugTagged("TripService", "onStartCommand", "Started Trip Service");
        // A null intent, as on a sticky restart, returns without going to the foreground or
        // notifying tripLock.
        if (intent == null) {
            return START_STICKY;
        }

        // With foreground disabled in the manifest the service also returns before notifying
        // tripLock.
        if (!ManifestFlags.isForegroundEnabled(this)) {
            GallevoLogger.debugTagged(
                    "TripService",
                    "onStartCommand",
                    "Start Trip Service called even though it's disabled in manifest");
            return START_STICKY;
        }

        // Origins other than 1, 2, 4 and 5, including a missing extra (-1), skip the foreground
        // step and only notify tripLock.
        int origin = intent.getIntExtra("calledFrom", -1);
        String gallevoNotificationProviderName =
                intent.getStringExtra("notificationProviderClassName");

        switch (origin) {
            case 1:
            case 2:
                startNotificationForeground(
                        NotificationType.IN_DRIVE, gallevoNotificationProviderName);
                break;
            case 4:
                startNotificationForeground(
                        NotificationType.MAYBE_IN_DRIVE, gallevoNotificationProviderName);
                break;
            case 5:
                // The caller supplies the notification to use directly
                int externalForegroundId =
                        intent.getIntExtra("gallevoNotificationId", -1);
                Notification externalNotification =
                        intent.getParcelableExtra("gallevoNotification");
                if (ManifestFlags.isForegroundEnabled(this)) {
                    startServiceForeground(externalForegroundId, externalNotification);
                } else {
                    GallevoLogger.debugTagged("TripService", "startDefaultServiceForeground",
                            "ignoring startForeground call.");
                }
                break;
        }

        // Wakes every thread waiting on tripLock once the start request has been handled;
        // notifyAll needs the monitor held.
        synchronized (GallevoImpl2.tripLock) {
            GallevoImpl2.tripLock.notifyAll();
        }

        return START_STICKY;
    }

    private void startServiceForeground(int id, Notification notification) {
        TripService._foreground = true;
        GallevoLogger.debugTagged("TripService", "startServiceForeground", "Making foreground service");
        // FLAG_ONLY_ALERT_ONCE keeps later updates of this notification from sounding or vibrating
        // again; the flag is set on the passed object itself.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        // A failing startForeground is logged, all logs are flushed, and the same exception is
        // rethrown out of onStartCommand.
        try {
            startForeground(id, notification);
        } catch (Exception e) {
            GallevoLogger.debugTagged("TripService", "startServiceForeground",
                    "FGS: EXCEPTION!!! In startForeground call " + e.getMessage());
            SdkLogger.flushAllLogs();
            throw e;
        }
    }

    private GallevoNotificationContainer getNotificationContainer(
            NotificationType notificationType, String gallevoNotificationProviderName) {
        // Loads the provider by name through this class's loader and its no-argument constructor,
        // then asks it for the container of the requested type. A null name, an unknown class or a
        // failed instantiation logs an error and returns null.
        if (notificationType == null) {
            return null;
        }
        GallevoNotificationProvider provider;
        if (gallevoNotificationProviderName != null) {
            try {
                Class<?> providerClass =
                        getClass().getClassLoader().loadClass(gallevoNotificationProviderName);
                Object instance = null;
                try {
                    instance = providerClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    // Reported below as a provider that could not be instantiated
                }
                // A failed instantiation leaves instance null, so provider is null and is reported
                // below; a class that is not a GallevoNotificationProvider throws
                // ClassCastException here instead.
                provider = (GallevoNotificationProvider) instance;
            } catch (ClassNotFoundException e) {
                provider = null;
            }
        } else {
            provider = null;
        }
        if (provider == null) {
            GallevoLogger.error("TripService", "getNotificationContainer",
                    "Unable to instantiate GallevoNotificationProvider class");
            return null;
        }
        GallevoNotificationContainer container;
        String providerMethodName = null;
        switch (notificationType) {
            case MAYBE_IN_DRIVE:
                // MAYBE_IN_DRIVE gets no container, and no null-container error, when
                // AndroidApiHelper.isDriveDetectionAllowed is false.
                if (AndroidApiHelper.isDriveDetectionAllowed()) {
                    container = provider.getMaybeInDriveNotificationContainer(this);
                    providerMethodName = "getMaybeInDriveNotificationContainer";
                    break;
                }
                container = null;
                break;
            case IN_DRIVE:
                container = provider.getInDriveNotificationContainer(this);
                providerMethodName = "getInDriveNotificationContainer";
                break;
            case IDLE:
                container = null;
                break;
            default:
                GallevoLogger.debugTagged("TripService", "getNotificationContainer",
                        "Unsupported notification type: %s", notificationType.name());
                container = null;
                break;
        }
        // Logs only when a provider method was called and returned null; IDLE and blocked
        // maybe-in-drive requests stay quiet.
        if (providerMethodName != null && container == null) {
            GallevoLogger.error("TripService", "getNotificationContainer",
                    "Sdk cannot move into foreground. GallevoNotificationProvider.%s call returns null.",
                    providerMethodName);
        }
        return container;
    }

    private void startNotificationForeground(
            NotificationType notificationType, String gallevoNotificationProviderName) {
        // A container without a notification counts the same as no container. Both throw
        // IllegalStateException out of onStartCommand, except a MAYBE_IN_DRIVE request while drive
        // detection is not allowed, which is dropped silently. Example: an IN_DRIVE request whose
        // provider class cannot be loaded logs the instantiation error and then throws with the
        // getInDriveNotificationContainer message.
        if (ManifestFlags.isForegroundEnabled(this)) {
            GallevoNotificationContainer notificationContainer =
                    getNotificationContainer(notificationType, gallevoNotificationProviderName);
            if (notificationContainer != null
                    && notificationContainer.getNotification() != null) {
                startServiceForeground(
                        notificationContainer.getId(), notificationContainer.getNotification());
            } else {
                if (AndroidApiHelper.isDriveDetectionAllowed()
                        || notificationType != NotificationType.MAYBE_IN_DRIVE) {
                    String message;
                    switch (notificationType) {
                        case MAYBE_IN_DRIVE:
                        {
                            message = String
                                    .format("%s returned null. Can't create foreground notification.",
                                            "getMaybeInDriveNotificationContainer");
                            break;
                        }
                        case IN_DRIVE:
                        {
                            message = String
                                    .format("%s returned null. Can't create foreground notification.",
                                            "getInDriveNotificationContainer");
                            break;
                        }
                        // IDLE and any other type reach this branch and throw.
                        default:
                            throw new IllegalStateException(
                                    "Unknown notification type requested " + notificationType);
                    }
                    throw new IllegalStateException(message);
                }
            }
        } else {
            GallevoLogger.debugTagged("TripService", "startDefaultServiceForeground",
                    "ignoring startForeground call.");
        }
    }
}
