package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.internal.GallevoLogger;

/**
 * Keeps the app in the foreground while the debug files are uploaded. It is started with
 * "calledFrom" 1 when the upload begins, under the app's notification if one is given, and with
 * "calledFrom" 2 when it has finished, which stops it.
 */
public class FileUploaderService extends Service {
    private static final String TAG = "FileUploaderService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives -1. That falls to the finish branch, which stops
        // the service.
        int calledFrom = intent == null ? -1 : intent.getIntExtra("calledFrom", -1);
        if (calledFrom == 1) {
            int notificationId = intent.getIntExtra("gallevoNotificationId", 0);
            Notification notification = intent.getParcelableExtra("gallevoNotification");
            // Without both a nonzero id and a notification, the service starts but never enters
            // the foreground.
            if (notificationId != 0 && notification != null) {
                startForeground(notificationId, notification);
            }
            GallevoLogger.debugTagged(TAG, "onStartCommand", "File upload started");
            // Not sticky: after the system kills the service, it is not recreated with a null
            // intent.
            return START_NOT_STICKY;
        }
        GallevoLogger.debugTagged(TAG, "onStartCommand", "File upload finished");
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
