package com.lansalor.commonaccount.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when a device-pairing request is posted as a notification, so the process counts as
 * busy while the user decides; it has no work of its own and ends at once.
 */
public class PairingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops only if no newer start has arrived. A later startId keeps the service alive until
        // that start is handled too.
        stopSelf(startId);
        // Not recreated after the process is killed, since there is nothing to resume.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
