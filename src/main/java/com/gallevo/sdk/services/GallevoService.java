/*
 * A started, unbound service whose start commands act as a wake-up signal. A start with no intent,
 * or with a "calledFrom" extra of 1, wakes every thread waiting on GallevoImpl2.settingsLock. Any
 * other origin only logs.
 */
package com.gallevo.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;

public class GallevoService extends Service {
    public GallevoService() {
        super();
    }

    @Override
    public final void onDestroy() {
        GallevoLogger.debugTagged("GallevoService", "onDestroy", "Gallevo Service destroyed.");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        GallevoLogger.debugTagged("GallevoService", "onStartCommand", "Gallevo Service started.");

        // A null intent, as Android passes on a sticky restart, keeps the default of 1 and so
        // still notifies. An intent without the extra gives -1 and is ignored.
        int origin = 1;
        if (intent != null) {
            origin = intent.getIntExtra("calledFrom", -1);
        }

        switch (origin) {
            case 1: {
                // notifyAll must be called while holding the lock's monitor, otherwise it throws
                // IllegalMonitorStateException.
                synchronized (GallevoImpl2.settingsLock) {
                    GallevoImpl2.settingsLock.notifyAll();
                }
                break;
            }
            default:
                // ignore
        }

        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
